/*
 * Drives the live screen under Robolectric. Each test serves canned JSON replies through the Host
 * rule, builds the Live activity, waits for the network work to land and then reads the views
 * back. The helpers item and day build feed entries whose timestamps are relative to the current
 * day, so the "today" and "yesterday" labels hold whenever the tests run. open serves the news and
 * topic lists before the activity is built, rows flattens the list into "time title" strings, and
 * assertStripItem checks one entry of the read or commented strips. The one-minute refresh and the
 * delayed exit when offline are checked by advancing the Host clock instead of sleeping.
 */
package com.zalrerix.androidapp.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrerix.androidapp.Host;
import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.articleDetail.ArticleDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** The live screen, opened as the Wall's live tile opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveTest {

    /**
     * JUnit builds a new test instance for every test method, so each test gets its own Host, with
     * its own served replies, clock and call log.
     */
    @Rule
    public Host host = new Host();

    /**
     * The Robolectric application, used here only to build intents and to resolve resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds one feed entry as JSON with the rubrique fixed to "Monde". title and updatedAt are
     * pasted in unescaped, so they must not contain quotes or backslashes. For example, item(2,
     * "Deuxième", day(1, "18:30:00")) yields an entry whose updated_at is yesterday's date
     * followed by 18:30:00.
     */
    private static String item(int id, String title, String updatedAt) {
        return "{\"id\":" + id + ",\"title\":\"" + title + "\",\"rubrique\":\"Monde\",\"updated_at\":\"" + updatedAt + "\"}";
    }

    /**
     * Returns the local date daysAgo days before now as yyyy-MM-dd, followed by a space and the
     * given time. Calendar.add rolls over month and year boundaries, so day(1, ...) on the first
     * of a month gives the last day of the previous month.
     */
    private static String day(int daysAgo, String time) {
        Calendar calendar = new GregorianCalendar();
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()) + " " + time;
    }

    /**
     * Both replies are served before the activity is built because setup() already starts the
     * screen. A non-null adapter on the list is taken as the sign that the feed has been parsed,
     * and the Host is settled before the activity is handed back.
     */
    private Live open(String news) throws Exception {
        host.serve("news.example/live/news.json", news);
        host.serve("news.example/live/topics.json", "[{\"id\":1,\"title\":\"Monde\",\"slug\":\"monde\"}]");
        Live live = Robolectric.buildActivity(Live.class, new Intent(context, Live.class)).setup().get();
        host.until(() -> ((ListView) live.findViewById(R.id.live_direct_list)).getAdapter() != null);
        host.settle();
        return live;
    }

    /** What each row of the list shows: "time title". */
    private static List<String> rows(Live live) {
        ListView list = live.findViewById(R.id.live_direct_list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with a null convertView inflates a new row each time, so the text read comes
            // from the adapter's current data and not from a recycled view; the order of the
            // strings is the adapter's order.
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.live_direct_item_time)).getText() + " "
                    + ((TextView) row.findViewById(R.id.live_direct_item_title)).getText());
        }
        return rows;
    }

    @Test
    public void theListShowsTodayYesterdayAndOlderTimesAndRefreshesEveryMinuteThenExits() throws Exception {
        // The four entries cover each date case: one from today, one from yesterday, a fixed older
        // timestamp, and a value that is not a date at all.
        Live live = open("[" + item(1, "Premier&#8239;!", day(0, "09:05:00")) + ","
                + item(2, "Deuxième", day(1, "18:30:00")) + "," + item(3, "Ancien", "2024-03-05 07:00:00") + ","
                + item(4, "Sans date", "hier") + "]");

        // The expected strings show the formatting rules. Today's entry gets "Aujourd'hui à" and
        // yesterday's gets "Hier à". The older entry shows "le", then day/month, then "a" and the
        // time. The unparsable "hier" becomes "Undefined". The numeric HTML entity in the first
        // title is dropped, not rendered.
        assertEquals("[Aujourd'hui à 09:05 Premier!, Hier à 18:30 Deuxième, le 05/03 a 07:00 Ancien, Undefined Sans date]",
                rows(live).toString());

        // The new reply only shows up at the next reload. After 59 seconds the four old rows
        // remain, and one more second triggers the refresh that brings the single new entry.
        host.serve("news.example/live/news.json", "[" + item(5, "Nouveau", day(0, "10:00:00")) + "]");
        host.passTime(Duration.ofSeconds(59));
        assertEquals(4, rows(live).size());
        host.passTime(Duration.ofSeconds(1));
        host.until(() -> rows(live).size() == 1);
        assertEquals("[Aujourd'hui à 10:00 Nouveau]", rows(live).toString());

        // The exit bar finishes the activity at once: isFinishing is already true with no clock
        // advance.
        live.findViewById(R.id.exit_button_bar).performClick();
        assertTrue(live.isFinishing());
    }

    @Test
    public void theTopicMenuLoadsAllATopicOrSport() throws Exception {
        // Each feed carries a title of its own, so the first row tells which feed the list
        // currently shows.
        Live live = open("[" + item(1, "Tout", day(0, "09:00:00")) + "]");
        host.serve("news.example/live/topic/monde", "[" + item(2, "Du monde", day(0, "09:00:00")) + "]");
        host.serve("news.example/live/topic/sport", "[" + item(3, "Du sport", day(0, "09:00:00")) + "]");

        // The menu button opens a PopupWindow, which Robolectric records as the application's
        // latest popup. Its content is a ListView whose adapter supplies the three entries read
        // below.
        live.findViewById(R.id.live_activity_menu_button_layout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView menu = (ListView) popup.getContentView();
        List<TextView> entries = new ArrayList<TextView>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            entries.add((TextView) menu.getAdapter().getView(i, null, menu));
        }
        assertEquals(3, entries.size());
        assertEquals("Toutes les rubriques", entries.get(0).getText().toString());
        assertEquals("Monde", entries.get(1).getText().toString());
        assertEquals("Sport", entries.get(2).getText().toString());

        String[] expected = {"Du monde", "Du sport", "Tout"};
        // picks and expected run in step. Picking entry 1 must show "Du monde" and entry 2 "Du
        // sport"; entry 0 then returns to the all-topics feed "Tout", so every feed is both
        // reached and left.
        int[] picks = {1, 2, 0};
        for (int i = 0; i < picks.length; i++) {
            entries.get(picks[i]).performClick();
            assertFalse(popup.isShowing());
            // Copied into a local because the lambda below may only capture effectively final
            // variables, and i changes on every pass.
            String title = expected[i];
            host.until(() -> rows(live).get(0).endsWith(title));
            // Each pick dismisses the popup, so the menu is opened again before the next round.
            live.findViewById(R.id.live_activity_menu_button_layout).performClick();
        }
    }

    @Test
    public void anItemOpensTheOverlayFilledFromTheTemplateAndCloses() throws Exception {
        Live live = open("[" + item(42, "Un direct", day(0, "09:00:00")) + "]");
        // The detail reply is served under the same id, 42, as the list entry that is clicked.
        host.serve("news.example/live/news/42", "{\"id\":42,\"title\":\"Le titre\",\"body\":\"<p>Le&#8239;corps</p>\","
                + "\"signature\":\"Jean Dupont\",\"rubrique_name\":\"Monde\",\"similar_articles\":[]}");
        ListView list = live.findViewById(R.id.live_direct_list);
        View overlay = live.findViewById(R.id.live_direct_articles_detail);
        View progress = live.findViewById(R.id.live_direct_web_view_progress);

        // performItemClick runs the list's item click listener as a tap would, with position 0 and
        // the adapter's id for it. The overlay is visible right away, and the progress view is
        // hidden once the detail has loaded.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        host.until(() -> progress.getVisibility() == View.GONE);

        // The detail is rendered by filling an HTML template and passing it to
        // loadDataWithBaseURL, whose last data the shadow keeps. The title goes into an h1, the
        // body loses its HTML entity, and the signature gets its own div, each on its own line.
        String html = shadowOf((WebView) live.findViewById(R.id.live_direct_web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>Le titre</h1>\n<div class=\"body\"><p>Lecorps</p></div>\n"
                + "<div class=\"signature\">Jean Dupont</div>"));
        assertEquals(View.VISIBLE, overlay.getVisibility());

        live.findViewById(R.id.live_direct_web_view_close_button).performClick();
        // Closing sets the overlay to GONE rather than INVISIBLE, so it takes no layout space.
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void theStripsShowColouredRubriquesAndOpenTheArticlePage() throws Exception {
        // The expected colours follow these category lists. Tennis, listed under sport, gets the
        // sport colour; Cinéma, listed under arts-stars, gets the entertainment colour.
        host.serve("news.example/categories/sport.json", "[{\"id\":1,\"title\":\"Tennis\",\"slug\":\"tennis\"}]");
        host.serve("news.example/categories/arts-stars.json", "[{\"id\":2,\"title\":\"Cinéma\",\"slug\":\"cinema\"}]");
        // Photo URLs carry a __SIZE__ placeholder. The strips replace it with 218x164, as the
        // request check below shows.
        String photo = ",\"photos\":{\"photo\":{\"url\":\"http://news.example/photos/__SIZE__/p.jpg\"}}";
        // Of the four most-read entries, one has no photos and one has an empty photos object.
        // Only the two with a photo become strip items.
        host.serve("news.example/live/most-recommended.json", "[{\"id\":71,\"title\":\"Lu 1\",\"rubrique\":\"Tennis\"" + photo
                + "},{\"id\":72,\"title\":\"Lu 2\",\"rubrique\":\"Cinéma\"" + photo + "},{\"id\":73,\"title\":\"Sans photo\"},"
                + "{\"id\":74,\"title\":\"Photo vide\",\"photos\":{}}]");
        // "Monde" is in neither category list yet gets the actuality colour, while a rubrique
        // named "Sport" gets the sport colour.
        host.serve("news.example/live/most-commented.json", "[{\"id\":81,\"title\":\"Commenté\",\"rubrique\":\"Monde\""
                + photo + "},{\"id\":82,\"title\":\"Sport\",\"rubrique\":\"Sport\"" + photo + "}]");
        Live live = open("[]");
        ViewGroup read = live.findViewById(R.id.live_les_lus_parent_layout);
        ViewGroup commented = live.findViewById(R.id.live_les_commentes_parent_layout);
        // the strips wait (retrying) until both category lists are in
        for (int i = 0; i < 20 && (read.getChildCount() == 0 || commented.getChildCount() == 0); i++) {
            // At most 20 steps of 200 ms, four seconds of Host time, are allowed before the counts
            // are asserted.
            host.passTime(Duration.ofMillis(200));
        }

        assertEquals(2, read.getChildCount());
        assertEquals(2, commented.getChildCount());
        assertStripItem(read.getChildAt(0), "Tennis", R.color.sport_color, "Lu 1");
        assertStripItem(read.getChildAt(1), "Cinéma", R.color.entertainment_color, "Lu 2");
        assertStripItem(commented.getChildAt(0), "Monde", R.color.actuality_color, "Commenté");
        assertStripItem(commented.getChildAt(1), "Sport", R.color.sport_color, "Sport");
        assertTrue(host.server.calls().toString().contains("news.example/photos/218x164/p.jpg"));

        // The article and its comments are both served under id 72, the second most-read entry,
        // before that entry is clicked.
        host.serve("news.example/articles/72", "{\"id\":72,\"title\":\"Article lu\",\"body\":\"<p>x</p>\","
                + "\"rubrique_name\":\"Cinéma\",\"section_id\":3,\"similar_articles\":[]}");
        host.serve("news.example/comments/72", "[]");
        read.getChildAt(1).findViewById(R.id.live_scroll_item_root).performClick();
        // host.next(live) gives the activity the click started from live; the test waits until its
        // title has been filled.
        ArticleDetailActivity article = host.next(live);
        host.until(() -> ((TextView) article.findViewById(R.id.articleDetailTitleTextView)).getText().length() > 0);
        assertEquals("Article lu", ((TextView) article.findViewById(R.id.articleDetailTitleTextView)).getText().toString());
    }

    @Test
    public void emptyOrFailedRepliesLeaveTheListAndAStripEmptyAndCloseTheOverlay() throws Exception {
        // Empty replies stand in for failed ones here: the sport category list and the most-read
        // list are empty strings, while arts-stars and the commented list are valid.
        host.serve("news.example/categories/sport.json", "");
        host.serve("news.example/categories/arts-stars.json", "[{\"id\":2,\"title\":\"Cinéma\",\"slug\":\"cinema\"}]");
        host.serve("news.example/live/most-recommended.json", "");
        host.serve("news.example/live/most-commented.json", "[{\"id\":81,\"title\":\"Commenté\",\"rubrique\":\"Monde\","
                + "\"photos\":{\"photo\":{\"url\":\"http://news.example/photos/__SIZE__/p.jpg\"}}}]");
        Live live = open("[" + item(42, "Un direct", day(0, "09:00:00")) + "," + item(43, "Vide", day(0, "08:00:00")) + ","
                + item(44, "Absent", day(0, "07:00:00")) + "]");
        ViewGroup commented = live.findViewById(R.id.live_les_commentes_parent_layout);
        for (int i = 0; i < 20 && commented.getChildCount() == 0; i++) {
            host.passTime(Duration.ofMillis(200));
        }
        // The commented strip still fills even though one category list failed, and the read strip
        // stays empty.
        assertEquals(1, commented.getChildCount());
        assertEquals(0, ((ViewGroup) live.findViewById(R.id.live_les_lus_parent_layout)).getChildCount());

        // an article without rubrique name or signature shows; an empty or missing one closes the overlay
        ListView list = live.findViewById(R.id.live_direct_list);
        View overlay = live.findViewById(R.id.live_direct_articles_detail);
        // Entry 42 has neither rubrique_name nor signature and carries one similar article. It
        // still renders, with an empty signature div.
        host.serve("news.example/live/news/42", "{\"id\":42,\"title\":\"Sans rubrique\",\"body\":\"<p>x</p>\","
                + "\"similar_articles\":[{\"id\":7,\"title\":\"Proche\"}]}");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        host.until(() -> live.findViewById(R.id.live_direct_web_view_progress).getVisibility() == View.GONE);
        String html = shadowOf((WebView) live.findViewById(R.id.live_direct_web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>Sans rubrique</h1>") && html.contains("<div class=\"signature\"></div>"));
        // Entry 43 gets an empty reply and entry 44 gets no served reply at all. In both cases the
        // overlay closes again.
        host.serve("news.example/live/news/43", "");
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        host.until(() -> overlay.getVisibility() == View.GONE);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, list.getAdapter().getItemId(2));
        host.until(() -> overlay.getVisibility() == View.GONE);

        // An empty reply at the next 60-second refresh clears the list; the old rows are not kept.
        host.serve("news.example/live/news.json", "");
        host.passTime(Duration.ofSeconds(60));
        host.until(() -> rows(live).isEmpty());
    }

    /**
     * Compares a strip item's rubrique label, its text colour resolved from the given colour
     * resource, and its title.
     */
    private void assertStripItem(View item, String rubrique, int colour, String title) {
        TextView section = item.findViewById(R.id.live_scroll_item_section);
        assertEquals(rubrique, section.getText().toString());
        assertEquals(context.getResources().getColor(colour), section.getCurrentTextColor());
        assertEquals(title, ((TextView) item.findViewById(R.id.live_scroll_item_title)).getText().toString());
    }

    @Test
    public void withoutNetworkAToastShowsAndTheScreenCloses() throws Exception {
        // The Host goes offline before the activity is built, so the screen starts without a
        // network.
        host.offline();
        Live live = Robolectric.buildActivity(Live.class, new Intent(context, Live.class)).setup().get();
        host.until(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Aucune connexion Internet n'est disponible", ShadowToast.getTextOfLatestToast());
        // The toast shows first while the screen is still open. The screen finishes only after two
        // more seconds of Host time.
        assertFalse(live.isFinishing());
        host.passTime(Duration.ofSeconds(2));
        assertTrue(live.isFinishing());
    }
}
