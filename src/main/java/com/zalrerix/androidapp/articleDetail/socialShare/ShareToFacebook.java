/*
 * Shares an article to Facebook, logging the user in first when the session is not logged in. A
 * new engine is built on each call from resource ids and must have create called with the context
 * before its session is read. Posting happens either right away or from the login listener's
 * finish callback.
 */
package com.zalrerix.androidapp.articleDetail.socialShare;

import android.content.Context;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.model.Article;
import com.zalrerix.androidapp.social.LoginListener;
import com.zalrerix.androidapp.social.SocialException;
import com.zalrerix.androidapp.social.facebook.Facebook;
import com.zalrerix.androidapp.social.facebook.FacebookSession;

public class ShareToFacebook {

    public static void shareToFacebook(final Context context, final Article article) {
        final Facebook facebookEngine = createFacebook();
        facebookEngine.create(context);
        FacebookSession facebookSession = facebookEngine.getSession();
        if (facebookSession.isLoggedIn()) {
            publishToFacebook(context, facebookEngine, article);
        } else {
            // Only onLoginFinished posts the article; the other callbacks defer to the default
            // listener, so a failed or cancelled login posts nothing from here.
            facebookEngine.getLoginHelper(new LoginListener.Default<FacebookSession>() {
                @Override
                public void onLoginStarted(FacebookSession session) {
                    super.onLoginStarted(session);
                }

                @Override
                public void onLoginFormLoaded(FacebookSession session) {
                    super.onLoginFormLoaded(session);
                }

                @Override
                public void onLoginFormSubmitted(FacebookSession session) {
                    super.onLoginFormSubmitted(session);
                }

                @Override
                public void onLoginFinished(FacebookSession session) {
                    // The engine and article captured by the listener are the same ones created
                    // for this share call.
                    publishToFacebook(context, facebookEngine, article);
                }

                @Override
                public void onLoginFailed(FacebookSession session, SocialException exception) {
                    super.onLoginFailed(session, exception);
                }

                @Override
                public void onLoginCanceled(FacebookSession session) {
                    super.onLoginCanceled(session);

                }

            }).login();
        }
    }

    /**
     * Posting is delegated entirely to the engine with the article and context.
     */
    private static void publishToFacebook(Context context, Facebook facebookEngine, Article article) {
        facebookEngine.post(article,context);
    }

    private static Facebook createFacebook() {
        return new Facebook(R.array.facebook, R.string.progress_title, R.string.progress_message);
    }


}
