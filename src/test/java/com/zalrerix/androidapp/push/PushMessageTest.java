/*
 * Simulates an incoming push message through the C2DM messaging entry point and waits for the
 * notification it posts. The test then fires the notification's content intent and builds the
 * article screen from the intent that was started. The article is served beforehand under the
 * message's article_id, and closing the article must lead to the splash screen.
 */
package com.zalrerix.androidapp.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.c2dm.C2DMessaging;
import com.zalrerix.androidapp.Host;
import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.SplashScreenActivity;
import com.zalrerix.androidapp.articleDetail.ArticleDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

/** A pushed message: its notification, and the article its tap opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushMessageTest {

    @Rule
    public Host host = new Host();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A complete article reply; its title is what the test waits for once the article screen is
     * built.
     */
    private static final String ARTICLE = "{\"id\":4321,\"title\":\"Le titre poussé\",\"abstract\":\"Résumé\","
            + "\"body\":\"<p>Corps</p>\",\"rubrique_name\":\"Monde\",\"section_id\":0,"
            + "\"created_at\":\"2024-03-05 09:00:00\",\"similar_articles\":[]}";

    @Test
    public void aPushedMessageNotifiesAndItsTapOpensTheArticle() throws Exception {
        host.serve("news.example/articles/4321", ARTICLE);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(
                Application.NOTIFICATION_SERVICE));
        // content becomes the notification text, and article_id selects the article the tap opens.
        Bundle message = new Bundle();
        message.putString("content", "Une alerte");
        message.putString("article_id", "4321");

        C2DMessaging.sendMessage(app, message);
        host.until(() -> notifications.size() == 1);

        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals("Une alerte", shadowOf(notification).getContentText());

        notification.contentIntent.send();
        // Robolectric records a started intent instead of launching the activity, so the article
        // screen is built by hand from that intent.
        Intent opened = shadowOf(app).getNextStartedActivity();
        Activity article = Robolectric.buildActivity(ArticleDetailActivity.class, opened).setup().get();
        TextView title = article.findViewById(R.id.articleDetailTitleTextView);
        host.until(() -> title.getText().toString().equals("Le titre poussé"));

        article.findViewById(R.id.articleDetailCloseArticle).performClick();
        // Closing the article starts the splash screen, as the component of the next started
        // intent shows.
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(article).getNextStartedActivity().getComponent().getClassName());
    }
}
