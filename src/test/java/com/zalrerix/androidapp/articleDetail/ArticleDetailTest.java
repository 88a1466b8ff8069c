/*
 * Drives ArticleDetailActivity against served JSON and checks what the page shows and does. This
 * covers texts with their HTML stripped, times, the photo with legend and credits, and section
 * colours. It also covers text size, rotation, live refresh, similar articles, the landscape side
 * panel, comments and closing. articleJson fills a template by plain string replacement, and each
 * test serves its article before calling open. open builds the activity, waits until the main
 * layout is visible, then settles. controller holds the last built activity, so tests can recreate
 * it to simulate a rotation.
 */
package com.zalrerix.androidapp.articleDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrerix.androidapp.Host;
import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.SplashScreenActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/** The article page, opened as a section opens it: ArticleDetailActivity with the article id. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleDetailTest {

    @Rule
    public Host host = new Host();

    /**
     * Set by open and by tests that build the activity themselves. recreate() on it rebuilds the
     * page from saved state, as a rotation would.
     */
    private ActivityController<ArticleDetailActivity> controller;

    /**
     * The upper-case words are placeholders. ID, MODEL, PHOTO and SECTION sit unquoted, so the
     * caller supplies raw JSON such as null, a number or a quoted string.
     */
    private static final String ARTICLE = "{\"id\":ID,\"title\":\"<i>Le titre</i>\",\"abstract\":\"Le <b>résumé</b>\","
            + "\"body\":\"BODY\",\"signature\":\"Jean Dupont\",\"model\":MODEL,"
            + "\"photo\":PHOTO,\"rubrique_name\":\"Football\",\"section_id\":SECTION,"
            + "\"created_at\":\"2024-03-05 09:00:00\",\"updated_at\":\"2024-03-05 10:00:00\","
            + "\"similar_articles\":[{\"id\":1002,\"title\":\"Le proche\","
            + "\"photo\":{\"url\":\"http://news.example/photos/__SIZE__/1002.jpg\"}}]}";

    private static final String PHOTO = "{\"url\":\"http://news.example/photos/__SIZE__/ID.jpg\","
            + "\"legend\":\"Une <b>légende</b><br>sur deux lignes\",\"credits\":\"AFP\"}";

    /**
     * replace swaps every occurrence, and ID goes last, after PHOTO has been inserted. That way
     * the id also reaches the photo file name: id 1001 yields 1001.jpg. Replacing ID first would
     * leave a literal ID in the photo URL.
     */
    private static String articleJson(long id, int section, String body, String model, String photo) {
        return ARTICLE.replace("BODY", body).replace("MODEL", model).replace("PHOTO", photo)
                .replace("ID", Long.toString(id)).replace("SECTION", Integer.toString(section));
    }

    private void serveArticle(long id, int section, String body, String model, String photo) throws Exception {
        // Each article also gets an empty comments answer. The comments and live tests serve the
        // same path again afterwards and expect the later answer to be the one used.
        host.serve("news.example/articles/" + id, articleJson(id, section, body, model, photo));
        host.serve("news.example/comments/" + id, "[]");
    }

    private static Intent article(long id) {
        // The article id goes in as a long extra, so the activity must read it as a long.
        return new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("article_url", id);
    }

    private ArticleDetailActivity open(long id) throws Exception {
        return open(article(id));
    }

    private ArticleDetailActivity open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup();
        ArticleDetailActivity activity = controller.get();
        // The main layout turns visible only once the article is bound. The settle afterwards lets
        // the follow-up requests, such as comments and the similar feed, finish.
        host.until(() -> activity.findViewById(R.id.articleDetailMainLayout).getVisibility() == View.VISIBLE);
        host.settle();
        return activity;
    }


    /** The body WebView is rebuilt on each change and added as the last child of articleDetailLayout. */
    private static WebView body(ArticleDetailActivity activity) {
        ViewGroup layout = activity.findViewById(R.id.articleDetailLayout);
        return (WebView) layout.getChildAt(layout.getChildCount() - 1);
    }

    private static int background(ArticleDetailActivity activity, int id) {
        // getCreatedFromResId returns the drawable resource the background came from, so section
        // colours are compared as resource ids, not pixels.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void anArticleShowsItsTextsPhotoAndSectionColoursAndCloses() throws Exception {
        serveArticle(1001, 1, "<p>Le corps</p>", "null", PHOTO);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        host.serve("news.example/photos/348x260/1001.jpg", png.toByteArray());

        ArticleDetailActivity activity = open(1001);
        // Credits visible is the signal that the photo step has run; the image checks follow from
        // it.
        host.until(() -> activity.findViewById(R.id.articleDetailImageCreditsTextView).getVisibility() == View.VISIBLE);

        assertEquals("Football", Host.text(activity, R.id.articleDetailHeaderSlugTextView));
        assertEquals("Le titre", Host.text(activity, R.id.articleDetailTitleTextView));
        // Both the created and the updated times appear, as day/month/year and 24-hour
        // hours:minutes.
        assertEquals("Publié le 05/03/2024 à 09:00 - mis à jour le 05/03/2024 à 10:00",
                Host.text(activity, R.id.articleDetailTimeTextview));
        assertEquals("Le résumé", Host.text(activity, R.id.articleDetailAbstractTextView));
        // The WebView gets the body HTML, a blank line, then the signature in bold.
        assertEquals("<p>Le corps</p>\n\n<b>Jean Dupont</b>", shadowOf(body(activity)).getLastLoadDataWithBaseURL().data);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.articleDetailArticleImage).getVisibility());
        // The photo is requested as 348x260, and the image view height is 260 whatever the served
        // 8x6 bitmap measures.
        assertEquals(260, activity.findViewById(R.id.articleDetailArticleImage).getLayoutParams().height);
        // The <b> and <br> tags are dropped with no space put in, so the two parts of the legend
        // run together.
        assertEquals("Une légendesur deux lignes", Host.text(activity, R.id.articleDetailImageLegendTextView));
        assertEquals("© AFP", Host.text(activity, R.id.articleDetailImageCreditsTextView));
        // section 1 (sport): light blue header and buttons
        assertEquals(R.drawable.section_header_lightblue, background(activity, R.id.articleDetailHeaderLayout));
        assertEquals(R.drawable.section_header_lightblue, background(activity, R.id.articleDetailIncreaseText));
        // Refresh stays invisible for an article whose model is null; the live test checks the
        // visible case.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.articleDetailRefreshButton).getVisibility());

        activity.findViewById(R.id.articleDetailCloseArticle).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingAnArticleFromANotificationStartsTheSplashInAClearedTask() throws Exception {
        serveArticle(1001, 1, "<p>Le corps</p>", "null", "null");
        ArticleDetailActivity activity = open(article(1001).putExtra("notification", true));

        activity.findViewById(R.id.articleDetailCloseArticle).performClick();
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        int clearedTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking limits the check to these two flags, so any other flag the activity adds does
        // not fail it.
        assertEquals(clearedTask, splash.getFlags() & clearedTask);
    }

    @Test
    public void anArticleWithoutRubriqueNameShowsWithAnEmptySlug() throws Exception {
        host.serve("news.example/articles/1004", articleJson(1004, 0, "<p>x</p>", "null", "null")
                .replace("\"rubrique_name\":\"Football\",", ""));
        host.serve("news.example/comments/1004", "[]");

        ArticleDetailActivity activity = open(1004);

        assertEquals("Le titre", Host.text(activity, R.id.articleDetailTitleTextView));
        // A missing rubrique_name leaves the slug empty rather than failing the page.
        assertEquals("", Host.text(activity, R.id.articleDetailHeaderSlugTextView));
    }

    @Test
    public void anArticleWithoutPhotoHidesImageLegendAndCredits() throws Exception {
        serveArticle(1003, 3, "<p>Sans photo</p>", "null", "null");

        ArticleDetailActivity activity = open(1003);

        assertEquals("Le titre", Host.text(activity, R.id.articleDetailTitleTextView));
        assertEquals(View.GONE, activity.findViewById(R.id.articleDetailArticleImage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.articleDetailImageLegendTextView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.articleDetailImageCreditsTextView).getVisibility());
        // Across these tests, section 0 gives the blue header, 1 light blue and 3 red.
        assertEquals(R.drawable.section_header_red, background(activity, R.id.articleDetailHeaderLayout));
    }

    @Test
    public void textGetsBiggerAndSmallerAndRotationKeepsArticleAndSize() throws Exception {
        serveArticle(1001, 0, "<p>Le corps</p>", "null", "null");
        ArticleDetailActivity activity = open(1001);
        assertEquals(R.drawable.section_header_blue, background(activity, R.id.articleDetailHeaderLayout));
        // Each increase adds 2 and each reduce removes 2, so two ups and one down leave size + 2.
        // The body text itself is unchanged.
        int size = body(activity).getSettings().getDefaultFontSize();

        activity.findViewById(R.id.articleDetailIncreaseText).performClick();
        activity.findViewById(R.id.articleDetailIncreaseText).performClick();
        assertEquals(size + 4, body(activity).getSettings().getDefaultFontSize());
        activity.findViewById(R.id.articleDetailReduceText).performClick();
        assertEquals(size + 2, body(activity).getSettings().getDefaultFontSize());
        assertEquals("<p>Le corps</p>\n\n<b>Jean Dupont</b>", shadowOf(body(activity)).getLastLoadDataWithBaseURL().data);

        // Calls made before the rotation are sliced off below, so only the requests of the
        // recreated page are checked.
        int articleCalls = host.server.calls().size();
        // The font size and texts must survive the rebuild without the article being fetched
        // again.
        ArticleDetailActivity rotated = controller.recreate().get();
        host.settle();

        assertEquals("Le titre", Host.text(rotated, R.id.articleDetailTitleTextView));
        assertEquals(View.VISIBLE, rotated.findViewById(R.id.articleDetailMainLayout).getVisibility());
        assertEquals(size + 2, body(rotated).getSettings().getDefaultFontSize());
        assertEquals("<p>Le corps</p>\n\n<b>Jean Dupont</b>", shadowOf(body(rotated)).getLastLoadDataWithBaseURL().data);
        // the article comes from the saved state: only comments and similar feed are asked again
        assertFalse(host.server.calls().subList(articleCalls, host.server.calls().size()).toString()
                .contains("/articles/"));
    }

    @Test
    public void aRotationBeforeTheArticleArrivesLoadsItOnTheNewScreen() throws Exception {
        serveArticle(1001, 0, "<p>Le corps</p>", "null", "null");
        controller = Robolectric.buildActivity(ArticleDetailActivity.class, article(1001)).setup();

        // Recreating right after setup, before any settle, means the article arrives only after
        // the first page is gone. The new page must still show it.
        ArticleDetailActivity rotated = controller.recreate().get();
        host.until(() -> rotated.findViewById(R.id.articleDetailMainLayout).getVisibility() == View.VISIBLE);

        assertEquals("Le titre", Host.text(rotated, R.id.articleDetailTitleTextView));
        assertEquals("<p>Le corps</p>\n\n<b>Jean Dupont</b>", shadowOf(body(rotated)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void anArticleTheServerDoesNotHaveClosesThePage() throws Exception {
        // article 1009 is not served: the server answers 404
        controller = Robolectric.buildActivity(ArticleDetailActivity.class, article(1009)).setup();
        ArticleDetailActivity activity = controller.get();
        // The progress bar hides once the 404 is handled. The page is checked as finishing only
        // after a further second has passed.
        host.until(() -> activity.findViewById(R.id.articleDetailProgressBar).getVisibility() == View.GONE);
        host.passTime(Duration.ofSeconds(1));

        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLiveArticleRefreshesBypassingTheCache() throws Exception {
        // A model of "live", as a quoted JSON string, is what makes the refresh button visible.
        serveArticle(2001, 0, "a_live", "\"live\"", "null");
        ArticleDetailActivity activity = open(2001);
        View refresh = activity.findViewById(R.id.articleDetailRefreshButton);
        assertEquals(View.VISIBLE, refresh.getVisibility());

        // Built like articleJson, with ID replaced last, but with a new title. The refreshed page
        // must show that title.
        host.serve("news.example/articles/2001", ARTICLE.replace("Le titre", "Nouveau titre").replace("BODY", "a_live")
                .replace("MODEL", "\"live\"").replace("PHOTO", "null").replace("ID", "2001").replace("SECTION", "0"));
        refresh.performClick();
        host.until(() -> Host.text(activity, R.id.articleDetailTitleTextView).equals("Nouveau titre"));

        // Two requests for the same path show the refresh reached the server instead of being
        // answered from a cache.
        assertEquals(2, host.server.calls().stream().filter(c -> c.path.equals("/articles/2001")).count());
        assertEquals(View.VISIBLE, refresh.getVisibility());

        // after a rotation the refresh asks for the same article again
        ArticleDetailActivity rotated = controller.recreate().get();
        host.settle();
        // A third title served before the click shows that the recreated page still knows which
        // article to refresh.
        host.serve("news.example/articles/2001", articleJson(2001, 0, "a_live", "\"live\"", "null")
                .replace("Le titre", "Titre suivant"));
        rotated.findViewById(R.id.articleDetailRefreshButton).performClick();
        host.until(() -> Host.text(rotated, R.id.articleDetailTitleTextView).equals("Titre suivant"));
    }

    @Test
    public void similarArticlesListTheArticlesOwnThenItsSectionFeedAndOpenOne() throws Exception {
        serveArticle(1001, 1, "<p>Le corps</p>", "null", "null");
        StringBuilder feed = new StringBuilder("[");
        // Six feed items, ids 3001 to 3006, more than the similar list takes from the section.
        for (int i = 1; i <= 6; i++) {
            feed.append(i > 1 ? "," : "").append("{\"id\":").append(3000 + i).append(",\"title\":\"Sport ").append(i)
                    .append("\",\"rubrique\":\"Tennis\",\"updated_at\":\"2024-03-05 10:00:00\"}");
        }
        host.serve("news.example/sections/sport.json", feed.append("]").toString());

        ArticleDetailActivity activity = open(1001);
        ViewGroup similar = activity.findViewById(R.id.articlesDetailSimilarArticlesLayout);
        // Five rows: the article's own similar item, three feed items and one ad row.
        host.until(() -> similar.getChildCount() == 5);

        // the article's own, then up to articleDetailNumOfSimilarArticlesFromSection of the feed,
        // with the ad inserted at similar_articles_ad_position
        String[] titles = {"Le proche", "Sport 1", null, "Sport 2", "Sport 3"};
        for (int i = 0; i < titles.length; i++) {
            TextView title = similar.getChildAt(i).findViewById(R.id.articleTitleTextView);
            // The ad row has no articleTitleTextView, so a null title marks its position.
            assertEquals(titles[i], title == null ? null : title.getText().toString());
        }
        // Thumbnails of similar articles are requested at 120x90.
        assertTrue(host.server.calls().toString().contains("news.example/photos/120x90/1002.jpg"));

        serveArticle(1002, 1, "<p>Proche</p>", "null", "null");
        // Opening a similar article finishes this page; host.next gives the page started in its
        // place.
        similar.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        ArticleDetailActivity next = host.next(activity);
        host.until(() -> next.findViewById(R.id.articleDetailMainLayout).getVisibility() == View.VISIBLE);
        assertEquals("<p>Proche</p>\n\n<b>Jean Dupont</b>", shadowOf(body(next)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aSimilarArticleAndAFeedItemWithoutPhotoAreListed() throws Exception {
        host.serve("news.example/articles/1005", articleJson(1005, 1, "<p>x</p>", "null", "null")
                .replace(",\"photo\":{\"url\":\"http://news.example/photos/__SIZE__/1002.jpg\"}", ""));
        host.serve("news.example/comments/1005", "[]");
        host.serve("news.example/sections/sport.json", "[{\"id\":3001,\"title\":\"Sport 1\",\"photos\":{}}]");

        ArticleDetailActivity activity = open(1005);
        ViewGroup similar = activity.findViewById(R.id.articlesDetailSimilarArticlesLayout);
        // Three rows are awaited; only the first two titles are checked.
        host.until(() -> similar.getChildCount() == 3);

        assertEquals("Le proche", ((TextView) similar.getChildAt(0).findViewById(R.id.articleTitleTextView)).getText().toString());
        assertEquals("Sport 1", ((TextView) similar.getChildAt(1).findViewById(R.id.articleTitleTextView)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void theSidePanelSlidesInAndOutInLandscape() throws Exception {
        serveArticle(1001, 1, "<p>Le corps</p>", "null", "null");
        ArticleDetailActivity activity = open(1001);
        View handle = activity.findViewById(R.id.verticalSimilarArticlesImageView);
        View panel = activity.findViewById(R.id.articleDetailLayoutToMove);
        int width = ((View) panel.getParent()).getWidth();
        assertEquals(View.VISIBLE, handle.getVisibility());
        // Closed, only the handle's width of the panel shows at the right edge. The right edge
        // stays at the parent's width throughout.
        assertEquals(width - handle.getWidth(), panel.getLeft());
        assertEquals(width, panel.getRight());

        handle.performClick();
        // 1100 ms lets the slide finish before the edges are read.
        host.passTime(Duration.ofMillis(1100));
        assertEquals(width - 267, panel.getLeft());
        assertEquals(width, panel.getRight());

        handle.performClick();
        host.passTime(Duration.ofMillis(1100));
        assertEquals(width - handle.getWidth(), panel.getLeft());
        assertEquals(width, panel.getRight());
    }

    @Test
    public void theCommentCountOpensThePopupWithEachCommentsDateAndTime() throws Exception {
        serveArticle(1001, 1, "<p>Le corps</p>", "null", "null");
        // Served after serveArticle, this replaces the empty comment list. The first title's <b>
        // tags must be stripped in the popup.
        host.serve("news.example/comments/1001", "[{\"title\":\"<b>Bravo</b>\",\"body\":\"Très bien\","
                + "\"created_at\":\"2024-03-05 12:30:00\"},"
                + "{\"title\":\"Bof\",\"body\":\"Moyen\",\"created_at\":\"2024-03-06 18:05:00\"}]");
        ArticleDetailActivity activity = open(1001);
        host.until(() -> Host.text(activity, R.id.articleDetailCommentsTextView).length() > 0);
        // The label is built from the list size: two comments give "2 commentaires".
        assertEquals("2 commentaires", Host.text(activity, R.id.articleDetailCommentsTextView));

        activity.findViewById(R.id.articleDetailCommentsLayout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Bravo", ((TextView) first.findViewById(R.id.articleDetailCommentsTitle)).getText().toString());
        assertEquals("Très bien", ((TextView) first.findViewById(R.id.articleDetailCommentsBody)).getText().toString());
        // Day, month, hours and minutes are shown without zero padding, so a time five minutes
        // past 18 shows as "18:5".
        assertEquals("5/3/2024", ((TextView) first.findViewById(R.id.articleDetailCommentsUpdatedAt)).getText().toString());
        assertEquals("12:30", ((TextView) first.findViewById(R.id.articleDetailCommentsTime)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("18:5", ((TextView) second.findViewById(R.id.articleDetailCommentsTime)).getText().toString());

        // A second tap on the same layout closes the popup it opened.
        activity.findViewById(R.id.articleDetailCommentsLayout).performClick();
        assertFalse(popup.isShowing());
    }
}
