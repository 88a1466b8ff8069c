/*
 * Exercises the TV listings screen against a stub XML day file whose programme times are built
 * around the current clock. serveListings supplies the file, open() starts the activity, and each
 * test polls with host.until until the grid adapter has rows. Rows are read by rendering every
 * adapter position and joining all TextView texts, so assertions match what the user sees. Tests
 * drive the now, day and evening tabs, the channel strip and the details dialog through clicks.
 * They also check state kept across a restart, a retry after unparsable XML, download failure and
 * the offline close.
 */
package com.zalrerix.androidapp.tvprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrerix.androidapp.Host;
import com.zalrerix.androidapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubs.StubServer;

/** TV listings: the day's file, shown now, for a channel through the day, and in the evening. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvListingsTest {

    @Rule
    public Host host = new Host();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Captured once per class load. day() and start() both derive from it, so the served times and
     * the asserted strings come from the same instant.
     */
    private static final Calendar NOW = Calendar.getInstance();

    /** The file the app asks for: today's, or the day before's until 05:00. */
    private static String day() {
        // Cloning keeps NOW unchanged. Before 05:00 the previous date is used, so a run at 03:10
        // asks for the prior day's file, named ddMMyyyy with an upper-case XML suffix.
        Calendar day = (Calendar) NOW.clone();
        if (day.get(Calendar.HOUR_OF_DAY) < 5) {
            day.add(Calendar.DATE, -1);
        }
        return "/tv/" + new SimpleDateFormat("ddMMyyyy").format(day.getTime()) + ".XML";
    }

    /** A start time: today at the given hour and minute, or now plus minutes when hour is null. */
    private static String start(Integer hour, int minutes) {
        // Seconds always come from NOW. Example: start(21, 0) is today at 21:00, and start(null,
        // -60) is one hour before NOW, which may fall on the previous date shortly after midnight.
        Calendar time = (Calendar) NOW.clone();
        if (hour == null) {
            time.add(Calendar.MINUTE, minutes);
        } else {
            time.set(Calendar.HOUR_OF_DAY, hour);
            time.set(Calendar.MINUTE, minutes);
        }
        // Characters 11 to 16 of this string are HH:mm, which the tests cut out to match a row's
        // time label.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(time.getTime());
    }

    private static String programme(String start, String title, String genre, String duration, String more) {
        // The duration is written as HH:mm:ss. more is inserted raw after it, for optional child
        // elements.
        return "<programme><debut>" + start + "</debut><titre>" + title + "</titre><genre>" + genre
                + "</genre><duree>" + duration + "</duree>" + more + "</programme>";
    }

    private void serveListings() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The 4x3 PNG is served at the path that the film's photo element names relative to the tv
        // folder.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        host.serve("news.example/tv/img/film.png", png.toByteArray());
        // Channel 118 gets an evening film with a photo and a debate. Channel 111 gets a programme
        // that began an hour ago and runs two hours, plus one starting three hours from now.
        host.serve("news.example" + day(), "<programmes><chaine id=\"118\" num=\"118\">"
                + programme(start(21, 0), "Film du soir", "Film", "01:30:00", "<photo>img/film.png</photo>")
                + programme(start(22, 30), "Debat", "Magazine", "00:45:00", "")
                + "</chaine><chaine id=\"111\" num=\"111\">"
                + programme(start(null, -60), "Le Journal", "Info", "02:00:00",
                        "<soustitre>Edition</soustitre><saison>2</saison><episode>5</episode><texte>Les titres.</texte>")
                + programme(start(null, 180), "Plus tard", "Serie", "01:00:00", "")
                + "</chaine></programmes>");
    }

    private ActivityController<TVProgramActivity> open() {
        // setup() runs through resume, so the download starts at once. The controller is returned
        // so a test can tear it down or restart.
        return Robolectric.buildActivity(TVProgramActivity.class, new Intent(context, TVProgramActivity.class)).setup();
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        // The instanceof test in the loop condition makes a view that is neither text nor group
        // yield empty text. The extra spaces it leaves are collapsed later by rows().
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i))).append(" ");
        }
        return texts.toString().trim();
    }

    /** The texts of the grid's rows as the user sees them. */
    private static List<String> rows(TVProgramActivity activity) {
        GridView grid = activity.findViewById(R.id.tv_program_gridview);
        List<String> rows = new ArrayList<String>();
        // A missing adapter, before data arrives, gives an empty list, which the until-polls rely
        // on. Each row is inflated fresh because no recycled view is passed.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            rows.add(texts(grid.getAdapter().getView(i, null, grid)).replaceAll("\\s+", " "));
        }
        return rows;
    }

    private static String rowsText(TVProgramActivity activity) {
        return rows(activity).toString();
    }

    private void click(TVProgramActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static int colour(TVProgramActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void theDaysFileIsShownNowThroughTheDayByChannelAndInTheEveningWithDetails() throws Exception {
        serveListings();
        TVProgramActivity activity = open().get();
        host.until(() -> !rows(activity).isEmpty());

        // The first request to the news host must be the day file, so the app applies the same
        // 05:00 rule as day().
        assertEquals("GET news.example" + day(), host.server.calls().stream()
                .filter(call -> call.host.equals("news.example")).findFirst().get().toString());
        String now = rowsText(activity);
        // The now tab shows the running programme with its start time, upper-cased title and
        // genre, and 02:00:00 rendered as (2h00). The programme starting in three hours is not
        // shown yet.
        assertTrue(now, now.contains(start(null, -60).substring(11, 16) + " LE JOURNAL Info (2h00)"));
        assertFalse(now, now.contains("PLUS TARD"));

        click(activity, R.id.tv_program_button_day);
        // The day tab lists both programmes of channel 111, the current channel, and the subtitle
        // is appended to the first one.
        assertEquals("[" + start(null, -60).substring(11, 16) + " LE JOURNAL Info (2h00) Edition, "
                + start(null, 180).substring(11, 16) + " PLUS TARD Serie (1h00)]", rowsText(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_program_current_chanel_icon).getVisibility());
        assertEquals(context.getColor(R.color.bright_white), colour(activity, R.id.tv_program_button_day));
        LinearLayout channels = activity.findViewById(R.id.tv_program_bottom_channels_row);
        // The strip holds one child per entry of the channel id array.
        assertEquals(context.getResources().getStringArray(R.array.tv_program_chanel_id_array).length, channels.getChildCount());

        // Child 1 shows channel 118. Its 00:45:00 debate is rendered as (45 min) rather than in
        // hours.
        channels.getChildAt(1).performClick();
        assertEquals("[21:00 FILM DU SOIR Film (1h30), 22:30 DEBAT Magazine (45 min)]", rowsText(activity));
        // The selected channel's logo is fully opaque (alpha 255) and the others are dimmed to 70.
        assertEquals(255, ((ImageView) channels.getChildAt(1)).getImageAlpha());
        assertEquals(70, ((ImageView) channels.getChildAt(0)).getImageAlpha());

        click(activity, R.id.tv_program_button_evening);
        // channel 111 has no photo: from 17:00 its later programme starts after 20:00 and fills a second row
        assertEquals(NOW.get(Calendar.HOUR_OF_DAY) >= 17 ? 2 : 1, rows(activity).size());
        assertTrue(rowsText(activity), rowsText(activity).contains("21:00 FILM DU SOIR Film (1h30) 22:30 DEBAT Magazine (45 min)"));

        click(activity, R.id.tv_program_button_now);
        GridView grid = activity.findViewById(R.id.tv_program_gridview);
        int journal = 0;
        // The news row's position is searched for because the test does not fix the order of
        // channels among the rows.
        while (!rows(activity).get(journal).contains("LE JOURNAL")) {
            journal++;
        }
        // performItemClick with a null view still reaches the grid's item click listener, which
        // opens the details dialog.
        grid.performItemClick(null, journal, journal);
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        assertEquals("LE JOURNAL", texts(details.findViewById(R.id.tv_program_details_title)));
        // The details repeat the (2h00) duration and spell out season 2 and episode 5 from their
        // separate elements.
        assertEquals("Durée: (2h00)", texts(details.findViewById(R.id.tv_program_details_duration)));
        assertEquals("Saison 2, Épisode 5", texts(details.findViewById(R.id.tv_program_details_season)));
        assertEquals("Edition", texts(details.findViewById(R.id.tv_program_details_subtitle)));
        // Back first dismisses the dialog and leaves the activity running.
        activity.onBackPressed();
        assertFalse(details.isShowing());
        assertFalse(activity.isFinishing());
    }

    /** The logo view of the row that getView fills, after filling it with the given row first. */
    private static ImageView logo(TVProgramActivity activity, int first, int row) {
        GridView grid = activity.findViewById(R.id.tv_program_gridview);
        // Binds row first, then asks getView to rebind that same view for row. A logo the adapter
        // failed to clear would therefore still show.
        View view = grid.getAdapter().getView(row, grid.getAdapter().getView(first, null, grid), grid);
        return view.findViewById(R.id.tv_program_item_chanel_img);
    }

    @Test
    public void aChannelWithoutLogoAndAProgrammeWithoutGenreAreShownNowAndInDetail() throws Exception {
        serveListings();
        // Serving the day path again replaces the body serveListings gave it, since the expected
        // rows come only from this file. Channel 999's programme has no genre element.
        host.serve("news.example" + day(), "<programmes><chaine id=\"118\" num=\"118\">"
                + programme(start(null, -30), "Le Direct", "Info", "01:00:00", "")
                + "</chaine><chaine id=\"999\" num=\"999\"><programme><debut>" + start(null, -30)
                + "</debut><titre>Sans Genre</titre><duree>01:00:00</duree></programme></chaine></programmes>");
        TVProgramActivity activity = open().get();
        host.until(() -> !rows(activity).isEmpty());

        assertEquals("[" + start(null, -30).substring(11, 16) + " LE DIRECT Info (1h00), "
                + start(null, -30).substring(11, 16) + " SANS GENRE (1h00)]", rowsText(activity));
        // Channel 999 has no logo, so row 1 drawn into row 0's view ends up with no drawable.
        assertEquals(null, logo(activity, 0, 1).getDrawable());
        ((GridView) activity.findViewById(R.id.tv_program_gridview)).performItemClick(null, 1, 1);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("SANS GENRE", texts(details.findViewById(R.id.tv_program_details_title)));
        // The details dialog also shows no channel image for the unknown channel.
        assertEquals(null, ((ImageView) details.findViewById(R.id.tv_program_details_channel_image)).getDrawable());
    }

    /** The evening tab of a file with channel 118's film and debate, then the given channels. */
    private TVProgramActivity evening(String channels) throws Exception {
        serveListings();
        host.serve("news.example" + day(), "<programmes><chaine id=\"118\" num=\"118\">"
                + programme(start(21, 0), "Film du soir", "Film", "01:30:00", "<photo>img/film.png</photo>")
                + programme(start(22, 30), "Debat", "Magazine", "00:45:00", "") + "</chaine>" + channels
                + "</programmes>");
        TVProgramActivity activity = open().get();
        // The evening tab is clicked on every poll until rows appear, so the tab is applied
        // whether or not the data had loaded at the first click.
        host.until(() -> {
            click(activity, R.id.tv_program_button_evening);
            return !rows(activity).isEmpty();
        });
        return activity;
    }

    @Test
    public void theLastChannelWithoutPhotoShowsItsFirstTwoEveningProgrammes() throws Exception {
        TVProgramActivity activity = evening("<chaine id=\"111\" num=\"111\">"
                + programme(start(21, 0), "Serie", "Serie", "01:00:00", "")
                + programme(start(22, 0), "Reportage", "Magazine", "01:00:00", "") + "</chaine>");

        // An evening row for a channel without a photo joins its first two evening programmes, one
        // row per channel.
        assertEquals("[21:00 FILM DU SOIR Film (1h30) 22:30 DEBAT Magazine (45 min), "
                + "21:00 SERIE Serie (1h00) 22:00 REPORTAGE Magazine (1h00)]", rowsText(activity));
    }

    @Test
    public void anEveningRowWithoutKnownChannelShowsNoLogo() throws Exception {
        TVProgramActivity activity = evening("<chaine id=\"999\" num=\"999\">"
                + programme(start(21, 0), "Inconnu", "Film", "01:00:00", "<photo>img/film.png</photo>")
                + programme(start(22, 0), "Suite", "Film", "01:00:00", "") + "</chaine><chaine>"
                + programme(start(21, 0), "Sans Chaine", "Film", "01:00:00", "<photo>img/film.png</photo>")
                + "</chaine>");

        // Three rows: channel 118, channel 999, and the channel without an id.
        assertEquals(3, rows(activity).size());
        // Channel 118's logo is set even when its row is drawn into a view first used for row 1.
        assertTrue(logo(activity, 1, 0).getDrawable() != null);
        // channel 999 and the channel without id: no logo, not even that of row 0 shown before in the view
        assertEquals(null, logo(activity, 0, 1).getDrawable());
        assertEquals(null, logo(activity, 0, 2).getDrawable());
    }

    @Test
    public void theTabAndChannelAreKeptAcrossARestart() throws Exception {
        serveListings();
        ActivityController<TVProgramActivity> first = open();
        host.until(() -> !rows(first.get()).isEmpty());
        click(first.get(), R.id.tv_program_button_day);
        ((LinearLayout) first.get().findViewById(R.id.tv_program_bottom_channels_row)).getChildAt(1).performClick();
        // Full teardown, so only state the screen saves can survive into the new instance.
        first.pause().stop().destroy();

        TVProgramActivity again = open().get();
        host.until(() -> !rows(again).isEmpty());

        // The new instance opens on the day tab, highlighted, and on channel 118, whose film heads
        // the rows.
        assertEquals(context.getColor(R.color.bright_white), colour(again, R.id.tv_program_button_day));
        assertTrue(rowsText(again), rowsText(again).startsWith("[21:00 FILM DU SOIR"));
    }

    @Test
    public void anUnparsableFeedIsFetchedOnceMoreWithoutTheCache() throws Exception {
        serveListings();
        // A one-element array serves as a counter the lambda can change.
        final int[] answers = {0};
        // The first answer is truncated XML. Later calls return null, which, as the rows show,
        // lets the request reach the day file served above.
        host.server.route("news.example", "/tv/", call -> answers[0]++ == 0
                ? new StubServer.Answer(200, "text/xml", "<programmes><chaine") : null);

        TVProgramActivity activity = open().get();
        host.until(() -> !rows(activity).isEmpty());

        assertTrue(rowsText(activity), rowsText(activity).contains("LE JOURNAL"));
        // Exactly two requests: the unparsable one and one retry.
        assertEquals(2, answers[0]);
    }

    @Test
    public void aFailedDownloadIsToastedAndEndsTheProviderThread() throws Exception {
        // nothing is served for the day: the server answers 404
        open();
        // The failed download is toasted first. Host.running then confirms the provider thread has
        // ended.
        host.until(() -> ShadowToast.getLatestToast() != null);
        host.until(() -> !Host.running(ProgramListProvider.class));
    }

    @Test
    public void withoutNetworkTheScreenSaysSoAndCloses() throws Exception {
        host.offline();

        TVProgramActivity activity = open().get();
        String noNetwork = context.getString(R.string.section_no_internet_connection);
        // The no-connection toast appears while the screen is still open.
        host.until(() -> noNetwork.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // The screen closes only after 2 seconds of simulated time have passed.
        host.passTime(Duration.ofSeconds(2));

        assertTrue(activity.isFinishing());
    }
}
