/*
 * Drives the Sport, News and Arts & Stars section screens under Robolectric along the path a user
 * takes to reach them. Each test serves canned JSON or RSS through the Host rule's stub server,
 * sets up the Wall, clicks a tile and replays the intent the Wall started into the section
 * activity. The loads are asynchronous, so every test polls with host.until on the first article's
 * title before asserting. Small helpers read titles, headings, header drawables and downloaded
 * bitmaps from the view tree, and chooseCategory drives the category popup. The last tests cover
 * an offline start, a missing category list, and section views built outside their usual screen.
 */
package com.zalrerix.androidapp.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.androidapp.Host;
import com.zalrerix.androidapp.Popups;
import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.WallActivity;
import com.zalrerix.androidapp.articleDetail.ArticleDetailActivity;
import com.zalrerix.androidapp.section.views.NewsSectionView;
import com.zalrerix.androidapp.widget.DownloadableImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import stubs.StubServer;

/** The News, Sport and Entertainment sections, opened from their Wall tiles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsSectionsTest {

    /**
     * Supplies the stub server, polling, offline switch and request log. JUnit builds a new
     * instance of the class for each test method, so each test gets its own Host.
     */
    @Rule
    public Host host = new Host();

    /** Every picture the tests ask for: a 12x9 PNG. */
    static final byte[] PICTURE = png(12, 9);

    @Before
    public void servePictures() {
        // Every path under the photos prefix answers with the same PNG, whatever size token the
        // app put in the URL. Which size was asked for is therefore checked only through the
        // request log.
        host.server.route("news.example", "/photos/", call -> new StubServer.Answer(200, "image/png", PICTURE));
        // Cinema posters named in the RSS descriptions are served the same way, and only the
        // Entertainment test requests them.
        host.server.route("movies.example", "/posters/", call -> new StubServer.Answer(200, "image/png", PICTURE));
    }

    /** A section feed of count articles titled "<title> <n>", ids 100 + n, photos holding the size token. */
    static String feed(String title, int count) {
        // Example: feed("Sport", 2) gives ids 100 and 101 titled "Sport 0" and "Sport 1", both
        // with rubrique "Rubrique". Each photo URL keeps the literal __SIZE__ token ahead of the
        // id.
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            // The comma is skipped before the first element so the array stays valid JSON. A count
            // of 0 yields "[]".
            json.append(i == 0 ? "" : ",").append("{\"id\":").append(100 + i)
                    .append(",\"title\":\"").append(title).append(' ').append(i)
                    .append("\",\"rubrique\":\"Rubrique\",\"updated_at\":\"2024-03-05 10:00:00\"")
                    .append(",\"photos\":{\"photo\":{\"url\":\"http://news.example/photos/__SIZE__/")
                    .append(100 + i).append(".jpg\"}}}");
        }
        return json.append("]").toString();
    }

    static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The tests later expect a decoded width of 12, which shows that these downloaded bytes,
        // not a placeholder, reached the image view.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Opens the screen behind a Wall tile with the intent the Wall sends. */
    private <T extends Activity> ActivityController<T> fromWall(int tile, Class<T> type) {
        // The Wall is fully set up so its tile listener exists. Clicking the tile only records the
        // started intent in the shadow, and nothing is launched.
        WallActivity wall = Robolectric.buildActivity(WallActivity.class).setup().get();
        wall.findViewById(tile).performClick();
        // The recorded intent is replayed unchanged, so the section gets exactly the extras the
        // Wall sets. setup() runs through resume, so the section's loads have already begun when
        // the controller is returned.
        return Robolectric.buildActivity(type, shadowOf(wall).getNextStartedActivity()).setup();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String heading(Activity section) {
        return ((TextView) section.findViewById(R.id.sectionTitle)).getText().toString();
    }

    private static String title(Activity section, int article) {
        return text(section.findViewById(article), R.id.articleTitleTextView);
    }

    private static TextView rubrique(Activity section) {
        // Only the first article's slug is read. Tests compare its upper-cased text and its
        // section colour.
        return (TextView) section.findViewById(R.id.firstNewsLayout).findViewById(R.id.articleSlugTextView);
    }

    /** The article of the last grid row. */
    private static View lastArticle(Activity section) {
        // Each child of the scroll layout is a row of two articles. With a 40-article feed, the
        // second article of the final row must be item 39, which shows the grid used the whole
        // feed.
        ViewGroup rows = (ViewGroup) section.findViewById(R.id.sectionScrollViewLayout);
        return rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.twoArticlesSecondArticle);
    }

    private static Bitmap picture(DownloadableImageView view) {
        ImageView image = view.getImageView();
        // Returns null while the inner image view is hidden, so callers can poll until a download
        // lands. A visible image is expected to hold a BitmapDrawable.
        return image.getVisibility() == View.VISIBLE ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    private static int headerOf(Activity section) {
        // Compares header colours by the drawable resource the title bar background was created
        // from, not by pixels.
        return shadowOf(section.findViewById(R.id.titleBar).getBackground()).getCreatedFromResId();
    }

    /** Opens the category drop-down once its categories have arrived, and taps the given row. */
    private void chooseCategory(Activity section, int row, String... expectedRows) throws Exception {
        View anchor = section.findViewById(R.id.sectionClickableLayoutMenu);
        // The anchor is polled until it has a click listener, which this helper takes as the sign
        // that the categories have arrived. A click before then would reach no listener.
        host.until(anchor::hasOnClickListeners);
        anchor.performClick();
        // Rows are checked only up to the names given. With none, as after the rotation, the loop
        // is skipped and the row is simply tapped.
        for (int i = 0; i < expectedRows.length; i++) {
            assertEquals(expectedRows[i], Popups.rows().get(i).getText().toString());
        }
        Popups.rows().get(row).performClick();
    }

    @Test
    public void sportFillsItsGridFollowsTheCategoryMenuThroughARotationAndOpensArticles() throws Exception {
        // Serves the section feed, a one-entry category list and that category's feed. For Sport,
        // the category feed path is the section path followed by the category slug.
        host.serve("news.example/sections/sport.json", feed("Sport", 40));
        host.serve("news.example/categories/sport.json", "[{\"id\":1,\"title\":\"Football\",\"slug\":\"football\"}]");
        host.serve("news.example/sections/sport/football.json", feed("Foot", 4));
        ActivityController<SportSectionActivity> controller = fromWall(R.id.articles_sport_view_pic, SportSectionActivity.class);
        SportSectionActivity sport = controller.get();
        // Waiting on the first slot's title makes sure the feed has been parsed and laid out
        // before any assertion runs.
        host.until(() -> "Sport 0".equals(title(sport, R.id.firstNewsLayout)));

        assertEquals("SPORT", heading(sport));
        assertEquals(R.drawable.section_header_lightblue, headerOf(sport));
        TextView rubrique = rubrique(sport);
        assertEquals("RUBRIQUE", rubrique.getText().toString());
        assertEquals(sport.getColor(R.color.sport_color), rubrique.getCurrentTextColor());
        assertEquals("Sport 1", title(sport, R.id.secondNewsLayout));
        // the pavé takes the third slot (and the third article); ads stay empty
        assertEquals(View.GONE, sport.findViewById(R.id.thirdNews).getVisibility());
        assertEquals(0, ((ViewGroup) sport.findViewById(R.id.sectionPave)).getChildCount());
        assertEquals(0, ((ViewGroup) sport.findViewById(R.id.sas_header_banner)).getChildCount());
        // The article after the pavé's is the fourth feed item, so the fourth slot reads "Sport
        // 3".
        assertEquals("Sport 3", title(sport, R.id.forthNewsLayout));
        assertEquals("Sport 39", text(lastArticle(sport), R.id.articleTitleTextView));
        DownloadableImageView image = ((NewsSectionView) sport.findViewById(R.id.firstNewsLayout)).getDownloadableImageView();
        host.until(() -> picture(image) != null);
        assertEquals(12, picture(image).getWidth());
        // The first slot requested the 348x260 rendition, so the app replaced the __SIZE__ token
        // before downloading.
        assertTrue(host.requested("/photos/348x260/100.jpg"));

        // Row 0 is the all-categories entry and row 1 is Football. Choosing it loads the slug feed
        // and replaces the heading with the upper-cased category title.
        chooseCategory(sport, 1, "Toutes les rubriques", "Football");
        host.until(() -> "Foot 0".equals(title(sport, R.id.firstNewsLayout)));
        assertEquals("FOOTBALL", heading(sport));
        assertTrue(host.requested("/sections/sport/football.json"));

        // rotation: the new screen keeps the category and its title
        controller.recreate();
        // recreate() swaps in a new activity instance. From here on only the new reference
        // reflects the screen.
        SportSectionActivity rotated = controller.get();
        host.until(() -> "Foot 0".equals(title(rotated, R.id.firstNewsLayout)));
        assertEquals("FOOTBALL", heading(rotated));

        // Row 0 goes back to the whole section. No row texts are checked this time.
        chooseCategory(rotated, 0);
        host.until(() -> "Sport 0".equals(title(rotated, R.id.firstNewsLayout)));
        assertEquals("SPORT", heading(rotated));

        rotated.findViewById(R.id.secondNewsLayout).performClick();
        Intent article = shadowOf(rotated).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        // The second slot holds id 101. The article screen receives that numeric id as a long
        // extra named article_url.
        assertEquals(101L, article.getLongExtra("article_url", 0));

        // The exit button finishes the section directly, with no further navigation checked.
        rotated.findViewById(R.id.exitButtonBar).performClick();
        assertTrue(rotated.isFinishing());
    }

    @Test
    public void newsFillsItsGridLoadsACategoryAndBackLeavesWithoutTheWall() throws Exception {
        // Unlike Sport's, the News category feed lives under a category path with no section name
        // and no .json suffix.
        host.serve("news.example/sections/actu.json", feed("Actu", 40));
        host.serve("news.example/categories/actu.json", "[{\"id\":2,\"title\":\"Monde\",\"slug\":\"monde\"}]");
        host.serve("news.example/sections/category/monde", feed("Monde", 4));
        ActualitySectionActivity news = fromWall(R.id.article_actuality_view_pic, ActualitySectionActivity.class).get();
        host.until(() -> "Actu 0".equals(title(news, R.id.firstNewsLayout)));

        assertEquals("ACTUALITÉ", heading(news));
        assertEquals(R.drawable.section_header_blue, headerOf(news));
        assertEquals(news.getColor(R.color.actuality_color), rubrique(news).getCurrentTextColor());
        // The cover layout stays hidden throughout this run.
        assertEquals(View.GONE, news.findViewById(R.id.actuality_section_coverture_layout).getVisibility());
        assertEquals("Actu 39", text(lastArticle(news), R.id.articleTitleTextView));

        chooseCategory(news, 1, "Toutes les rubriques", "Monde");
        host.until(() -> "Monde 0".equals(title(news, R.id.firstNewsLayout)));
        assertEquals("MONDE", heading(news));

        // Back finishes the section and starts nothing, so no new Wall is launched.
        news.onBackPressed();
        assertTrue(news.isFinishing());
        assertNull(shadowOf(news).getNextStartedActivity());
    }

    @Test
    public void entertainmentFillsItsGridAroundTheCinemaStripWhosePostersOpenTheBrowser() throws Exception {
        host.serve("news.example/sections/arts-stars.json", feed("Star", 40));
        // An empty category list is served. This test never opens the category menu.
        host.serve("news.example/categories/arts-stars.json", "[]");
        // Items 1 and 2 carry a link and an escaped img tag naming a poster. Item 3 has neither a
        // link nor an image.
        host.serve("movies.example/rss.xml", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>"
                + "<title>Cinema</title><link>http://movies.example/</link><description>Films</description>"
                + cinemaItem(1) + cinemaItem(2) + "<item><title>Film 3</title><description>Sans affiche</description>"
                + "</item></channel></rss>");
        EntertainmentSectionActivity stars = fromWall(R.id.article_entertainment_view_pic,
                EntertainmentSectionActivity.class).get();
        host.until(() -> "Star 0".equals(title(stars, R.id.firstNewsLayout)));

        assertEquals("ARTS & STARS", heading(stars));
        assertEquals(R.drawable.section_header_red, headerOf(stars));
        // the fourth slot is the pavé (empty), the grid rows go on from the fifth article
        assertEquals(View.VISIBLE, stars.findViewById(R.id.forthPave).getVisibility());
        assertEquals(0, ((ViewGroup) stars.findViewById(R.id.forthPave)).getChildCount());
        assertEquals(View.GONE, stars.findViewById(R.id.forthNewsLayout).getVisibility());
        assertEquals("Star 39", text(lastArticle(stars), R.id.articleTitleTextView));

        ViewGroup strip = (ViewGroup) stars.findViewById(R.id.section_cinema_placeholder_scrollview);
        // the film without a poster in its description still gets its place
        host.until(() -> strip.getChildCount() == 3 && picture((DownloadableImageView) strip.getChildAt(1)) != null);
        assertTrue(host.requested("/posters/2.jpg"));
        // While Robolectric does not check activity resolution, the click yields an explicit
        // intent aimed at the stock browser package.
        strip.getChildAt(1).performClick();
        Intent browser = shadowOf(stars).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://movies.example/films/2", browser.getDataString());
        assertEquals("com.android.browser", browser.getComponent().getPackageName());

        // a device without the stock browser opens the link in the browser it has
        shadowOf(stars.getApplication()).checkActivities(true);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://movies.example/films/2"));
        // Only the plain view intent for the film link is made resolvable, so the stock-browser
        // intent now has no target. The next click is expected to fall back to an implicit intent
        // whose component stays null.
        shadowOf(stars.getPackageManager()).addResolveInfoForIntent(link, new ResolveInfo());
        strip.getChildAt(1).performClick();
        browser = shadowOf(stars).getNextStartedActivity();
        assertEquals("http://movies.example/films/2", browser.getDataString());
        assertNull(browser.getComponent());
    }

    @Test
    public void slotsAndSizesHoldWithoutTheirUsualLayoutAndAnOddDateIsNoCrash() {
        // A bare Activity showing the section layout tests the slot logic without any section
        // activity around it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the pavé in the fourth place leaves the third slot to the third news
        activity.setContentView(R.layout.section);
        // Index 2 of the returned list is the third slot, which the test expects to be the
        // thirdNews view itself.
        View third = new AddArticleViewsToSectionActivity(activity, activity).getArticlesViewsArray(1, "page", 1, true).get(2);
        assertEquals(activity.findViewById(R.id.thirdNews), third);
        assertEquals(View.VISIBLE, third.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sectionPave).getVisibility());

        // without size attributes the rubric and title keep the sizes of their layout
        AttributeSet none = Robolectric.buildAttributeSet().build();
        // Both article view classes must fall back to non-zero text sizes when given an empty
        // attribute set.
        for (View article : new View[] {new NewsSectionView(activity, none), new NewsSectionViewClass(activity, none)}) {
            assertTrue(((TextView) article.findViewById(R.id.articleSlugTextView)).getTextSize() > 0);
            assertTrue(((TextView) article.findViewById(R.id.articleTitleTextView)).getTextSize() > 0);
        }

        // A day/month/year string, which is not the feed's format, comes back as an empty string
        // rather than throwing.
        assertEquals("", SectionDateHelper.convertDateToString("05/03/2024"));
    }

    private static String cinemaItem(int n) {
        // The img tag is escaped as entities, so the poster URL appears only once the description
        // is unescaped. For n = 2 the poster path ends in /posters/2.jpg and the link ends in
        // /films/2.
        return "<item><title>Film " + n + "</title><link>http://movies.example/films/" + n + "</link>"
                + "<description>&lt;img src=\"http://movies.example/posters/" + n + ".jpg\" align=\"left\"/&gt;"
                + "Film " + n + "</description></item>";
    }

    @Test
    public void withoutNetworkASectionToastsAndGoesBackToTheWall() throws Exception {
        // Going offline before the screen opens makes the section's start-up connectivity check
        // fail.
        host.offline();
        SportSectionActivity sport = fromWall(R.id.articles_sport_view_pic, SportSectionActivity.class).get();
        // The section finishes itself. The test then expects a no-connection toast and a fresh
        // start of the Wall.
        host.until(sport::isFinishing);

        assertEquals(sport.getString(R.string.section_no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(WallActivity.class.getName(), shadowOf(sport).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMissingCategoryListIsToastedAndTheSectionStaysUsable() throws Exception {
        // Only the section feed is served, so the category list request fails. The toast text then
        // contains the failing path.
        host.serve("news.example/sections/sport.json", feed("Sport", 40));
        SportSectionActivity sport = fromWall(R.id.articles_sport_view_pic, SportSectionActivity.class).get();
        host.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("categories/sport.json"));
        host.until(() -> "Sport 0".equals(title(sport, R.id.firstNewsLayout)));

        // A failed category load leaves the section open, with the grid and article clicks still
        // working.
        assertFalse(sport.isFinishing());
        sport.findViewById(R.id.firstNewsLayout).performClick();
        assertEquals(100L, shadowOf(sport).getNextStartedActivity().getLongExtra("article_url", 0));
    }
}
