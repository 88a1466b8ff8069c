/*
 * Tweets an article's title and link, logging the user in first when needed. A fresh engine is
 * built and created on each call. Once a session is logged in, publishToTwitter hands the engine,
 * session, article and context to TwitterSend. TwitterSend posts in the background and reports the
 * result with a toast.
 */
package com.zalrerix.androidapp.articleDetail.socialShare;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.model.Article;
import com.zalrerix.androidapp.social.LoginListener;
import com.zalrerix.androidapp.social.SocialException;
import com.zalrerix.androidapp.social.twitter.Twitter;
import com.zalrerix.androidapp.social.twitter.TwitterEngine;
import com.zalrerix.androidapp.social.twitter.TwitterSession;

public class ShareToTwitter {

    private static final String TAG = LogUtils.getLogTag(ShareToTwitter.class);

    public static void share(final Context context, final Article article) {
        final Twitter twitterEngine = createTwitter();
        twitterEngine.create(context);
        TwitterSession twitterSession = twitterEngine.getSession();
        if (twitterSession.isLoggedIn()) {
            publishToTwitter(context, twitterEngine, article);
        } else {
            // Only onLoginFinished continues to posting; every other callback keeps the default
            // behaviour, so a failed or cancelled login sends nothing.
            twitterEngine.getLoginHelper(new LoginListener.Default<TwitterSession>() {
                @Override
                public void onLoginStarted(TwitterSession session) {
                    super.onLoginStarted(session);
                }

                @Override
                public void onLoginFormLoaded(TwitterSession session) {
                    super.onLoginFormLoaded(session);
                }

                @Override
                public void onLoginFormSubmitted(TwitterSession session) {
                    super.onLoginFormSubmitted(session);
                }

                @Override
                public void onLoginFinished(TwitterSession session) {
                    publishToTwitter(context, twitterEngine, article);
                }

                @Override
                public void onLoginFailed(TwitterSession session, SocialException exception) {
                    super.onLoginFailed(session, exception);

                }

                @Override
                public void onLoginCanceled(TwitterSession session) {
                    super.onLoginCanceled(session);
                }

            }).login();
        }
    }

    private static Twitter createTwitter() {
        return new Twitter(R.array.twitter, R.string.progress_title, R.string.progress_message);
    }

    /**
     * The engine and session are read from the wrapper only now, after login has finished if it
     * was needed; execute passes a null parameter array, which doInBackground ignores.
     */
    private static void publishToTwitter(Context context, Twitter twitterEngine, Article article) {
        TwitterEngine engine = twitterEngine.getEngine();
        TwitterSession session = twitterEngine.getSession();
        TwitterSend twitterSend = new TwitterSend(engine, session, article, context);
        twitterSend.execute((Void[]) null);
    }

    /**
     * Runs the status update off the main thread and returns whether it worked; the error message
     * is kept only for the log.
     */
    static class TwitterSend extends AsyncTask<Void, Void, Boolean> {
        private TwitterEngine twitterEngine;
        private TwitterSession twitterSession;
        private Article article;
        private Context context;
        private String errorMessage;

        public TwitterSend(TwitterEngine twitterEngine, TwitterSession twitterSession, Article article, Context context) {
            this.twitterEngine = twitterEngine;
            this.twitterSession = twitterSession;
            this.article = article;
            this.context = context;
        }

        // Cuts texts longer than 100 characters at the last space (at 100 when there is none) and
        // appends "..."
        private String trimString(String s) {
            // Example: a 120-character title whose last space within the first 100 characters is
            // at index 95 becomes its first 95 characters plus "...", 98 in all; a title of
            // exactly 100 is left as is.
            if (s.length() > 100) {
                s = (String) s.subSequence(0, 100);
                if (s.lastIndexOf(" ") != -1) {
                    s = (String) s.subSequence(0, s.lastIndexOf(" "));
                }
                s = s + "...";
            }
            return s;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The tweet is the trimmed title, one space, then the article URL; a null title
                // makes trimString throw inside the try, so it is reported as a failure too.
                this.twitterEngine.statusesUpdate(twitterSession, trimString(article.getTitle()) + " " + article.getArticleUrl());
            } catch (Exception error) {
                // A null exception message is replaced by an empty string before logging.
                if (error.getMessage() != null){
                    errorMessage = error.getMessage();
                } else {
                    errorMessage = "";
                }
                Log.e(TAG + " error while twitter posting: ", errorMessage);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the main thread after the background step, so showing a toast is allowed;
            // which toast appears depends only on the returned flag.
            if (success) {
                Toast.makeText(context, R.string.twitter_success_message, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, R.string.twitter_fail_message, Toast.LENGTH_LONG).show();
            }
        }

    }

}
