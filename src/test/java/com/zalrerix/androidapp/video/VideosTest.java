/*
 * Robolectric tests drive VideoActivity against news.example answers registered on the Host rule's
 * server, then read texts, colors and visibility off its views. Each test serves the categories
 * list, the newest list and the General most-viewed list before open() creates the activity, and
 * host.until waits for the views to fill. The videos() helper builds every video list, so the
 * titles, thumbnail URLs, scores and day digits in the assertions all follow from its index n.
 * Taps go through performClick on bar items, popup rows and thumbnails, and started activities and
 * toasts are read from Robolectric's shadows.
 */
package com.zalrerix.androidapp.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrerix.androidapp.Host;
import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.widget.DownloadableImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.StubServer;

/** Videos: categories, newest and most viewed per category, the player, exit and offline. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    @Rule
    public Host host = new Host();

    /**
     * The application context supplies the string resources the assertions compare against and is
     * the context of every test intent.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The nine most-viewed slots in screen order. visibleMostViewed counts the shown ones, so the
     * ten General videos served in the first test still give 9.
     */
    private static final int[] MOST_VIEWED_ROOTS = {R.id.video_most_view_root_1, R.id.video_most_view_root_2,
            R.id.video_most_view_root_3, R.id.video_most_view_root_4, R.id.video_most_view_root_5,
            R.id.video_most_view_root_6, R.id.video_most_view_root_7, R.id.video_most_view_root_8,
            R.id.video_most_view_root_9};

    /** A list of count videos named prefix + n; the ids in ids (null: JSON null). */
    private static String videos(String prefix, int count, String... ids) {
        StringBuilder json = new StringBuilder("[");
        for (int n = 1; n <= count; n++) {
            // Ids are taken in order from ids, and a null entry stays null so that video goes out
            // with a JSON null id. Past the end of ids each video gets "x" + prefix + n; for
            // example, the third video of videos("Une", 4, "x7tgad0", null) gets "xUne3".
            String id = n <= ids.length ? ids[n - 1] : "x" + prefix + n;
            // The tests expect the <b> tags around n not to appear, since they read plain "Une 1".
            // The thumbnail is prefix + n + ".jpg" and the day digit is n % 9 + 1, so n = 1 gives
            // 2 and n = 9 gives 1, always one digit. The score is 100 * n as a string, so the
            // ninth General video shows "900".
            json.append(n > 1 ? "," : "").append("{\"title\":\"").append(prefix).append(" <b>").append(n)
                    .append("</b>\",\"categorie\":\"c\",\"thumbnail\":\"http://news.example/videos/").append(prefix)
                    .append(n).append(".jpg\",\"embedCode\":\"e\",\"dailymotionId\":")
                    .append(id == null ? "null" : "\"" + id + "\"").append(",\"source\":\"s\",")
                    .append("\"createdAt\":\"2024-03-0").append(n % 9 + 1).append(" 10:00:00\",\"score\":\"")
                    .append(100 * n).append("\"}");
        }
        return json.append("]").toString();
    }

    /** The bare most-viewed URL ("General") is also the folder of the per-category ones: answered by a route. */
    private void serveGeneralMostViewed(String json) {
        // The route answers only the exact path and returns null for deeper ones such as
        // /videos/most-viewed/sport, which the tests serve with host.serve instead.
        host.server.route("news.example", "/videos/most-viewed", call -> call.path.equals("/videos/most-viewed")
                ? new StubServer.Answer(200, "application/json", json) : null);
    }

    /**
     * setup() takes the activity through create, start and resume, so it is already resumed when
     * open returns.
     */
    private ActivityController<VideoActivity> open() {
        // the intent the Wall tile sends
        return Robolectric.buildActivity(VideoActivity.class, new Intent(context, VideoActivity.class)).setup();
    }


    /**
     * Finds a bottom-bar item by its exact text. It fails the test with an AssertionError when
     * none matches, so a missing category shows as a clear failure and not as a null.
     */
    private static TextView barItem(VideoActivity activity, String text) {
        ViewGroup bar = activity.findViewById(R.id.video_bottom_menu_row);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // contentEquals compares the CharSequence from getText directly, so a styled text
            // matches as well as a plain String.
            if (text.contentEquals(((TextView) bar.getChildAt(i)).getText())) {
                return (TextView) bar.getChildAt(i);
            }
        }
        throw new AssertionError("no bar item " + text);
    }

    private static int visibleMostViewed(VideoActivity activity) {
        int visible = 0;
        for (int id : MOST_VIEWED_ROOTS) {
            // Only VISIBLE counts, so GONE and INVISIBLE slots both count as hidden.
            visible += activity.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return visible;
    }

    @Test
    public void eachCategoryShowsItsNewestAndMostViewedFromTheBarOrThePopup() throws Exception {
        // Two categories plus General make the three bar items and the three popup rows asserted
        // below.
        host.serve("news.example/videos/categories.json",
                "[{\"title\":\"Sport\",\"slug\":\"sport\"},{\"title\":\"Musique\",\"slug\":\"musique\"}]");
        // Une 1 fills the big slot and the rest go to the bottom slots in order, so Une 4 lands in
        // video_bottom_title_3.
        host.serve("news.example/videos/latest.json", videos("Une", 5));
        // Ten General videos for nine slots, so one is left out.
        serveGeneralMostViewed(videos("Vue", 10));
        host.serve("news.example/videos/category/sport", videos("Sport", 4));
        host.serve("news.example/videos/most-viewed/sport", videos("SportVue", 2));
        host.serve("news.example/videos/category/musique", videos("Musique", 4));
        host.serve("news.example/videos/most-viewed/musique", videos("MusiqueVue", 1));
        ActivityController<VideoActivity> controller = open();
        VideoActivity activity = controller.get();
        // The condition checks both lists because they come from separate requests.
        host.until(() -> Host.text(activity, R.id.video_title_scrollable_1).equals("Vue 1")
                && Host.text(activity, R.id.video_bottom_title_3).equals("Une 4"));

        // "General" first and chosen, then the downloaded categories
        ViewGroup bar = activity.findViewById(R.id.video_bottom_menu_row);
        assertEquals(3, bar.getChildCount());
        assertEquals(Color.WHITE, barItem(activity, context.getString(R.string.video_general_menu_item_text))
                .getCurrentTextColor());
        assertEquals(Color.GRAY, barItem(activity, "Sport").getCurrentTextColor());
        assertEquals("Une 1", Host.text(activity, R.id.video_big_title));
        // Une 1 has day digit 2 (1 % 9 + 1), and the view shows the day before the month and the
        // year.
        assertEquals("02/03/2024", Host.text(activity, R.id.video_big_date));
        assertEquals("http://news.example/videos/Une1.jpg",
                ((DownloadableImageView) activity.findViewById(R.id.video_top_left_video_img)).getImageUrl());
        // All nine slots show, although ten videos were served.
        assertEquals(9, visibleMostViewed(activity));
        assertEquals("Vue 9", Host.text(activity, R.id.video_title_scrollable_9));
        assertEquals("900 " + context.getString(R.string.video_view_count),
                Host.text(activity, R.id.video_view_number_scrollable_9));

        // Choosing Sport must swap both lists to Sport's own answers and move the white color from
        // General to Sport.
        barItem(activity, "Sport").performClick();
        host.until(() -> Host.text(activity, R.id.video_big_title).equals("Sport 1")
                && Host.text(activity, R.id.video_title_scrollable_1).equals("SportVue 1"));
        assertEquals(Color.WHITE, barItem(activity, "Sport").getCurrentTextColor());
        assertEquals(Color.GRAY, barItem(activity, context.getString(R.string.video_general_menu_item_text))
                .getCurrentTextColor());
        // Sport has two most-viewed videos, so seven of the nine slots must be hidden.
        assertEquals(2, visibleMostViewed(activity));

        // The menu button opens a popup whose list repeats the bar in the same order (General,
        // Sport, Musique), so row 2 is Musique.
        activity.findViewById(R.id.video_activity_menu_button_layout).performClick();
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView();
        assertEquals(3, popup.getAdapter().getCount());
        // getView builds the row outside any ListView. performClick on that row reaches the app
        // only through a click listener set on the row itself, not through an item click of the
        // list.
        TextView musique = (TextView) popup.getAdapter().getView(2, null, popup);
        assertEquals("Musique", musique.getText().toString());
        musique.performClick();
        host.until(() -> Host.text(activity, R.id.video_big_title).equals("Musique 1"));
        // This is a separate wait: Musique's single most-viewed video leaves one slot shown, and
        // that can settle after the title.
        host.until(() -> visibleMostViewed(activity) == 1);

        // the chosen category is kept for the next visit
        controller.pause().stop().destroy();
        // A fresh activity after destroy has no views or fields left from the first one, so
        // Musique can only come back from stored state.
        VideoActivity again = open().get();
        host.until(() -> Host.text(again, R.id.video_big_title).equals("Musique 1"));
        assertEquals(Color.WHITE, barItem(again, "Musique").getCurrentTextColor());
    }

    @Test
    public void aThumbnailPlaysItsDailymotionVideoAndBackLeavesThePlayer() throws Exception {
        // An empty categories list leaves only General in the bar.
        host.serve("news.example/videos/categories.json", "[]");
        // Une 1 gets the id x7tgad0 and Une 2 a JSON null id; Une 3 and Une 4 get generated ids.
        host.serve("news.example/videos/latest.json", videos("Une", 4, "x7tgad0", null));
        serveGeneralMostViewed(videos("Vue", 1));
        VideoActivity activity = open().get();
        host.until(() -> Host.text(activity, R.id.video_big_title).equals("Une 1"));

        activity.findViewById(R.id.video_top_left_video_img).performClick();
        // peekNextStartedActivity leaves the intent in Robolectric's queue of started activities
        // while the test reads its extra.
        Intent play = shadowOf(activity).peekNextStartedActivity();
        // The embed URL is the Dailymotion embed path followed by the video's id.
        assertEquals("http://www.dailymotion.com/embed/video/x7tgad0", play.getStringExtra("Embed"));
        FullScreenVideoWebViewActivity player = host.next(activity);
        WebView web = player.findViewById(R.id.full_video_webview_activity_webview);
        assertEquals("http://www.dailymotion.com/embed/video/x7tgad0", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // the page goes full screen, as the WebView reports it; Back ends that and leaves the player
        boolean[] hidden = {false};
        FrameLayout fullScreen = new FrameLayout(player);
        // hidden is a one-element array because the lambda can change the contents of a captured
        // variable but cannot reassign it. The callback stands for the WebView's request to leave
        // full screen.
        shadowOf(web).getWebChromeClient().onShowCustomView(fullScreen, () -> hidden[0] = true);
        // The player must put the custom view into its window while the page is full screen.
        assertTrue(fullScreen.isAttachedToWindow());
        // One Back must both call the full-screen callback and finish the player.
        player.onBackPressed();
        assertTrue(hidden[0]);
        assertTrue(player.isFinishing());

        // a video without a Dailymotion id
        activity.findViewById(R.id.video_bottom_1).performClick();
        // video_bottom_1 holds Une 2, whose id is null, so a toast is expected and no activity is
        // started.
        assertEquals(context.getString(R.string.dailymotion_no_id_error), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // The exit button in the bar finishes the activity itself.
        activity.findViewById(R.id.exit_button_bar).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void slotsWithoutAVideoAreHidden() throws Exception {
        host.serve("news.example/videos/categories.json", "[{\"title\":\"Sport\",\"slug\":\"sport\"}]");
        // Only two newest: Une 1 takes the big slot and Une 2 takes video_bottom_1, so the other
        // bottom slots have no video.
        host.serve("news.example/videos/latest.json", videos("Une", 2));
        // the second most viewed video comes without its score
        serveGeneralMostViewed(videos("Vue", 3).replace(",\"score\":\"200\"", ""));
        // An HTML page in place of Sport's newest JSON.
        host.serve("news.example/videos/category/sport", "<html></html>");
        host.serve("news.example/videos/most-viewed/sport", videos("SportVue", 1));
        VideoActivity activity = open().get();
        // Vue 3 in the second slot shows that the score-less Vue 2 was dropped and the next video
        // moved up.
        host.until(() -> Host.text(activity, R.id.video_bottom_title_1).equals("Une 2")
                && Host.text(activity, R.id.video_title_scrollable_2).equals("Vue 3"));

        assertEquals(View.GONE, activity.findViewById(R.id.video_bottom_2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.video_bottom_title_3).getVisibility());
        // Only Vue 1 and Vue 3 remain to show.
        assertEquals(2, visibleMostViewed(activity));

        // a newest list that is not JSON
        barItem(activity, "Sport").performClick();
        // With an unreadable newest list the big image is hidden, while Sport's most-viewed list
        // still fills.
        host.until(() -> Host.text(activity, R.id.video_title_scrollable_1).equals("SportVue 1")
                && activity.findViewById(R.id.video_top_left_video_img).getVisibility() == View.GONE);
    }

    @Test
    public void aSavedCategoryThatIsNoLongerOfferedGivesWayToGeneral() throws Exception {
        host.serve("news.example/videos/categories.json", "[{\"title\":\"Sport\",\"slug\":\"sport\"}]");
        host.serve("news.example/videos/latest.json", videos("Une", 4));
        serveGeneralMostViewed(videos("Vue", 1));
        // The controller is built without setup so the preference can be written before the
        // activity is created.
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class,
                new Intent(context, VideoActivity.class));
        // chosen on an earlier visit
        controller.get().getPreferences(Context.MODE_PRIVATE).edit().putString("lastSlug", "cinema").commit();
        // The saved slug "cinema" is not among the served categories, so General must be chosen.
        // commit() writes the preference synchronously, before setup runs.
        VideoActivity activity = controller.setup().get();

        host.until(() -> Host.text(activity, R.id.video_big_title).equals("Une 1"));
        assertEquals(Color.WHITE, barItem(activity, context.getString(R.string.video_general_menu_item_text))
                .getCurrentTextColor());
    }

    @Test
    public void theOoyalaPlayerPageLoadsOverHttps() {
        FullScreenVideo player = Robolectric.buildActivity(FullScreenVideo.class,
                new Intent(context, FullScreenVideo.class).putExtra("Embed", "e")).setup().get();
        WebView web = player.findViewById(R.id.video_webview_window_fullscrn);
        // Only the base URL of the loaded data is checked, not the page data.
        assertEquals("https://www.ooyala.com/playerScripting-demo.html",
                shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void offlineItToastsAndCloses() throws Exception {
        host.offline();

        VideoActivity activity = open().get();
        host.settle();
        assertEquals(context.getString(R.string.section_no_internet_connection), ShadowToast.getTextOfLatestToast());
        // The toast comes first, and the activity stays open until two seconds of clock time have
        // passed.
        assertFalse(activity.isFinishing());
        host.passTime(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }
}
