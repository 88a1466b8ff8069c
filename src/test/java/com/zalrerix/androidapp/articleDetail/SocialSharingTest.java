/*
 * Tests sharing an article to Twitter and Facebook end to end against TwitterStandIn and
 * FacebookStandIn, which register on host.server and keep what the app posted. ShadowBrowser
 * records the last WebView sent to a URL. shareAndLogin taps a share button and waits for that
 * record. The test then calls the app's WebViewClient with the URLs the login pages would lead to.
 * Before each test, the record is reset and article 42 is opened and settled. One test checks
 * instead how HttpRequestBuilder encodes a multipart post.
 */
package com.zalrerix.androidapp.articleDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrerix.androidapp.Host;
import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.social.HttpRequestBuilder;

import org.apache.http.client.methods.HttpPost;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import host.ShadowSchemeRegistryFactory;
import stubs.FacebookStandIn;
import stubs.StubServer;
import stubs.TwitterStandIn;

/**
 * Sharing an article from its page on Twitter and Facebook, against stand-ins for both. No page
 * loads under Robolectric, so the test plays the browser behind the login WebView: it hands the
 * app's WebViewClient the URLs a browser would reach.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSchemeRegistryFactory.class, SocialSharingTest.ShadowBrowser.class})
public class SocialSharingTest {

    /** Keeps the WebView last sent to a page: the login's. */
    @Implements(WebView.class)
    public static class ShadowBrowser extends ShadowWebView {
        /**
         * Static so the tests can reach the WebView the app creates internally. It outlives test
         * instances, so openArticle resets it.
         */
        static WebView view;

        @RealObject
        WebView real;

        @Override
        @Implementation
        protected void loadUrl(String url) {
            super.loadUrl(url);
            // Recorded after the real call, so anyone waiting on view also sees the URL as loaded.
            view = real;
        }
    }

    // Long enough that the tweet has to shorten it.
    private static final String TITLE = "Les députés adoptent en première lecture le projet de loi"
            + " sur la rénovation énergétique des logements anciens";
    private static final String URL = "http://news.example/articles/42.html";
    // article_url is the link both services must receive.
    private static final String ARTICLE = "{\"id\":42,\"title\":\"" + TITLE + "\",\"abstract\":\"Le résumé\","
            + "\"body\":\"<p>Le texte</p>\",\"signature\":\"A. Auteur\",\"article_url\":\"" + URL + "\","
            + "\"rubrique_name\":\"Monde\",\"section_id\":0,\"created_at\":\"2024-03-05 09:00:00\","
            + "\"updated_at\":\"2024-03-05 10:00:00\",\"similar_articles\":[]}";

    @Rule
    public Host host = new Host();

    private final Context context = RuntimeEnvironment.getApplication();
    private ArticleDetailActivity activity;

    @Before
    public void openArticle() throws Exception {
        // Cleared first, or the previous test's WebView would satisfy shareAndLogin's wait at
        // once.
        ShadowBrowser.view = null;
        host.serve("news.example/articles/42", ARTICLE);
        activity = Robolectric.buildActivity(ArticleDetailActivity.class,
                new Intent(context, ArticleDetailActivity.class).putExtra("article_url", 42L)).setup().get();
        TextView title = activity.findViewById(R.id.articleDetailTitleTextView);
        // A non-empty title marks the article as bound. The settle lets the remaining requests
        // finish before any share.
        host.until(() -> title.getText().length() > 0);
        host.settle();
    }

    private TwitterStandIn twitter() {
        // TwitterStandIn gets the first two values of the same R.array.twitter the app reads.
        String[] configuration = context.getResources().getStringArray(R.array.twitter);
        return new TwitterStandIn(host.server, configuration[0], configuration[1]);
    }

    /** Taps the share button; the login WebView is sent to its first page. */
    private ShadowWebView shareAndLogin(int button) throws Exception {
        activity.findViewById(button).performClick();
        host.until(() -> ShadowBrowser.view != null);
        return shadowOf(ShadowBrowser.view);
    }

    /** The browser tells the app's client that the page started and finished loading. */
    private static void pageLoads(ShadowWebView browser, String url) {
        // Both callbacks receive the recorded WebView, started then finished, in the order a
        // browser calls them.
        browser.getWebViewClient().onPageStarted(ShadowBrowser.view, url, null);
        browser.getWebViewClient().onPageFinished(ShadowBrowser.view, url);
    }

    private static void assertShowsLoginPage(Dialog dialog) {
        assertTrue(dialog.isShowing());
        // The login WebView itself must be the first child of the dialog's content, so the page
        // shows inside the dialog.
        assertSame(ShadowBrowser.view, ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0));
    }

    private static boolean called(String path, List<StubServer.Call> calls) {
        // Matches the exact path against every recorded call.
        return calls.stream().anyMatch(call -> call.path.equals(path));
    }

    @Test
    public void twitterLogsInThroughTheWebViewPostsTitleAndUrl_thenASavedSessionPostsAtOnce() throws Exception {
        TwitterStandIn twitter = twitter();
        ShadowWebView browser = shareAndLogin(R.id.articleDetailShareToTwitter);
        pageLoads(browser, browser.getLastLoadedUrl());
        assertShowsLoginPage(ShadowDialog.getLatestDialog());

        // the user allows the app: the authorize page sends the browser to the callback
        browser.getWebViewClient().shouldOverrideUrlLoading(ShadowBrowser.view,
                twitter.authorize(browser.getLastLoadedUrl()));
        String success = activity.getString(R.string.twitter_success_message);
        host.until(() -> ShadowToast.showedToast(success));
        // The title is cut after a word and ends with "...", followed by a space and the article
        // URL.
        String status = "Les députés adoptent en première lecture le projet de loi sur la rénovation"
                + " énergétique des... " + URL;
        assertEquals(List.of(status), twitter.statuses);

        // With the session saved, the second share must post without loading any WebView and
        // without asking for a new request token.
        ShadowBrowser.view = null;
        int calls = host.server.calls().size();
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.articleDetailShareToTwitter).performClick();
        // The toast count is compared rather than the text, since the success text has already
        // been shown once.
        host.until(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(success, ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(status, status), twitter.statuses);
        assertNull(ShadowBrowser.view);
        assertFalse(called("/oauth/request_token", host.server.calls().subList(calls, host.server.calls().size())));
    }

    @Test
    public void aPostWithAFileSendsItsTextParametersInUtf8() throws Exception {
        File photo = new File(Host.DATA, "photo.png");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        // Builds a multipart POST directly. The accented status must appear intact when the
        // written entity is decoded as UTF-8.
        HttpPost post = (HttpPost) new HttpRequestBuilder(Uri.parse("https://api.twitter.com/1.1"))
                .post("statuses/update_with_media.json").param("status", TITLE).file("media", photo, "image/png").build();

        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        post.getEntity().writeTo(sent);
        assertTrue(sent.toString("UTF-8").contains(TITLE));
    }

    @Test
    public void aRefusedTwitterLoginClosesTheLoginWithAToastAndPostsNothing() throws Exception {
        TwitterStandIn twitter = twitter();
        int toasts = ShadowToast.shownToastCount();
        ShadowWebView browser = shareAndLogin(R.id.articleDetailShareToTwitter);
        pageLoads(browser, browser.getLastLoadedUrl());
        Dialog login = ShadowDialog.getLatestDialog();
        assertShowsLoginPage(login);

        browser.getWebViewClient().shouldOverrideUrlLoading(ShadowBrowser.view,
                twitter.deny(browser.getLastLoadedUrl()));
        // After the deny URL, the login closes and one toast shows. No access token is ever
        // requested and nothing is posted.
        host.settle();

        assertFalse(login.isShowing());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(called("/oauth/access_token", host.server.calls()));
        assertTrue(twitter.statuses.isEmpty());
    }

    @Test
    public void facebookLogsInThenPostsTheArticleFromThePostDialog() throws Exception {
        String[] configuration = context.getResources().getStringArray(R.array.facebook);
        FacebookStandIn facebook = new FacebookStandIn(host.server, configuration[0], configuration[1]);
        ShadowWebView browser = shareAndLogin(R.id.articleDetailShareToFacebook);
        WebViewClient client = browser.getWebViewClient();
        String dialog = browser.getLastLoadedUrl();

        // not signed in, the OAuth dialog sends the browser to the login page, shown in a dialog
        String loginPage = "http://m.facebook.com/login.php?next=" + Uri.encode(dialog);
        // Returning false lets the WebView load the login page itself; the app takes over only at
        // the callback.
        assertFalse(client.shouldOverrideUrlLoading(ShadowBrowser.view, loginPage));
        pageLoads(browser, loginPage);
        assertShowsLoginPage(ShadowDialog.getLatestDialog());

        // signed in and allowed, it sends the browser to the callback with a code
        client.shouldOverrideUrlLoading(ShadowBrowser.view, facebook.authorize(dialog));
        // After the code exchange, the post dialog appears, recognised by its share button.
        host.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.facebook_widget_post_share) != null);
        Dialog post = ShadowDialog.getLatestDialog();
        assertEquals(TITLE, ((TextView) post.findViewById(R.id.facebook_widget_post_article_title)).getText().toString());
        ((EditText) post.findViewById(R.id.facebook_widget_post_message)).setText("À lire");
        post.findViewById(R.id.facebook_widget_post_share).performClick();

        String success = activity.getString(R.string.facebook_success_message);
        host.until(() -> ShadowToast.showedToast(success));
        assertFalse(post.isShowing());
        assertEquals(1, facebook.posts.size());
        Map<String, String> sent = facebook.posts.get(0);
        assertEquals("À lire", sent.get("message"));
        assertEquals(URL, sent.get("link"));
        assertEquals("Le résumé", sent.get("description"));

        // a post the server refuses (the saved token is no longer known) shows only the error
        new FacebookStandIn(host.server, configuration[0], configuration[1]);
        activity.findViewById(R.id.articleDetailShareToFacebook).performClick();
        // The new dialog must differ from the first post dialog, which stays the latest until the
        // new one opens.
        host.until(() -> ShadowDialog.getLatestDialog() != post
                && ShadowDialog.getLatestDialog().findViewById(R.id.facebook_widget_post_share) != null);
        int toasts = ShadowToast.shownToastCount();
        ShadowDialog.getLatestDialog().findViewById(R.id.facebook_widget_post_share).performClick();
        host.until(() -> ShadowToast.shownToastCount() > toasts);
        // Settling after the first new toast lets any further toast appear, so the count check
        // below means exactly one toast.
        host.settle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(success.equals(ShadowToast.getTextOfLatestToast()));
    }
}
