/*
 * Checks, starting from the Wall screen, that the horoscope, weather and TV screens each offer a
 * single menu entry that starts LegalMentionActivity. It also checks that this activity shows the
 * bundled legal_mention.html as HTML and finishes when its close button is pressed.
 * legalNoticeFrom repeats the click path for one screen and returns the start intent, so the last
 * intent can be opened.
 */
package com.zalrerix.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The legal notice, opened from the menus of the Horoscope, Weather and TV screens. */
@RunWith(RobolectricTestRunner.class)
public class LegalNoticeTest {

    @Rule
    public Host host = new Host();

    /** Opens the screen behind a Wall tile, taps its menu button, then the legal notice row. */
    private Intent legalNoticeFrom(int tile, int menuButton) throws Exception {
        // A fresh Wall is built each time, so each screen is reached from the start and not from
        // the one before.
        WallActivity wall = Robolectric.buildActivity(WallActivity.class).setup().get();
        wall.findViewById(tile).performClick();
        // host.next opens the activity the tile started and lets it settle before its menu is
        // used.
        Activity screen = host.next(wall);
        screen.findViewById(menuButton).performClick();
        // The menu must hold exactly one row, so any extra entry fails the size check.
        List<TextView> rows = Popups.rows();
        assertEquals(1, rows.size());
        assertEquals("Mentions légales", rows.get(0).getText().toString());
        rows.get(0).performClick();
        // The click only records the start intent; the legal screen itself is not opened here.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(LegalMentionActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void theHoroscopeWeatherAndTvMenusOpenTheLegalNoticeWhichShowsItsPageAndCloses() throws Exception {
        legalNoticeFrom(R.id.horoscope_view_pic, R.id.horoscope_activity_menu_button_layout);
        legalNoticeFrom(R.id.meteo_view_pic, R.id.meteo_activity_menu_button_layout);
        Intent intent = legalNoticeFrom(R.id.programme_view_pic, R.id.tv_program_activity_menu_button_layout);

        // Only the TV screen's intent is opened; the other two are checked by class name alone.
        LegalMentionActivity legal = Robolectric.buildActivity(LegalMentionActivity.class, intent).setup().get();
        ShadowWebView.LoadDataWithBaseURL page =
                shadowOf((WebView) legal.findViewById(R.id.legal_mention_content)).getLastLoadDataWithBaseURL();
        try (InputStream asset = legal.getAssets().open("legal_mention.html")) {
            // The page data must equal the asset, decoded as UTF-8, character for character.
            assertEquals(new String(asset.readAllBytes(), StandardCharsets.UTF_8), page.data);
        }
        assertEquals("text/html", page.mimeType);

        legal.findViewById(R.id.legalis_close_button).performClick();
        // isFinishing is true only if the click led the activity to call finish.
        assertTrue(legal.isFinishing());
    }
}
