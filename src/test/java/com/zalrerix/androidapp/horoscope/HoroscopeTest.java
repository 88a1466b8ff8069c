/*
 * Checks the horoscope screen with the Host rule serving its feed. The first test serves an XML
 * feed at a path built from today's day, month and year, opens HoroscopeActivity as the Wall tile
 * does, and reads back the twelve sign names and texts. It then goes through the menu popup to
 * LegalMentionActivity, and taps the wall icon to close. The second test opens the screen offline
 * and checks its toast and its delayed close.
 */
package com.zalrerix.androidapp.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrerix.androidapp.Host;
import com.zalrerix.androidapp.LegalMentionActivity;
import com.zalrerix.androidapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

/** Horoscope: today's feed from the Wall tile, its legal-notice menu, the wall icon, offline. */
@RunWith(RobolectricTestRunner.class)
public class HoroscopeTest {

    @Rule
    public Host host = new Host();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The order matches both the order of items in the feed and the numbered view ids 1 to 12.
     */
    private static final String[] SIGNS = {"Bélier", "Taureau", "Gémeaux", "Cancer", "Lion", "Vierge",
            "Balance", "Scorpion", "Sagittaire", "Capricorne", "Verseau", "Poissons"};

    private HoroscopeActivity open() {
        // the intent the Wall tile sends
        return Robolectric.buildActivity(HoroscopeActivity.class,
                new Intent(context, HoroscopeActivity.class)).setup().get();
    }

    @Test
    public void todaysFeedFillsTheTwelveSignsAndTheMenuOpensTheLegalNotice() throws Exception {
        // The first CONTENTITEM is an introduction; the first sign view must show Bélier, so that
        // item does not fill a sign. The "&amp;" in each text must show as a plain "&".
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CONTENT>"
                + "<CONTENTITEM><HEADLINE>Horoscope du jour</HEADLINE><ABSTRACT>intro</ABSTRACT></CONTENTITEM>");
        for (String sign : SIGNS) {
            xml.append("<CONTENTITEM><HEADLINE>").append(sign).append("</HEADLINE><ABSTRACT>Journée de ")
                    .append(sign).append(" &amp; amis.</ABSTRACT></CONTENTITEM>");
        }
        // Robolectric's clock starts in 1970; a device's shows today
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        LocalDate today = LocalDate.now();
        // Day, month and year are joined without zero padding, so day 5 of month 3 gives "5-3-"
        // followed by the year.
        host.serve("news.example/horoscope/" + today.getDayOfMonth() + "-" + today.getMonthValue() + "-"
                + today.getYear(), xml.append("</CONTENT>").toString());

        HoroscopeActivity activity = open();
        TextView lastSign = activity.findViewById(R.id.horoscope_sign_name_text12);
        // Waits on the twelfth sign name, the last one in order.
        host.until(() -> lastSign.getText().length() > 0);

        int[] names = {R.id.horoscope_sign_name_text1, R.id.horoscope_sign_name_text2, R.id.horoscope_sign_name_text3,
                R.id.horoscope_sign_name_text4, R.id.horoscope_sign_name_text5, R.id.horoscope_sign_name_text6,
                R.id.horoscope_sign_name_text7, R.id.horoscope_sign_name_text8, R.id.horoscope_sign_name_text9,
                R.id.horoscope_sign_name_text10, R.id.horoscope_sign_name_text11, R.id.horoscope_sign_name_text12};
        int[] texts = {R.id.horoscope_aries_text_view1, R.id.horoscope_bull_text_view2,
                R.id.horoscope_gemini_text_view3, R.id.horoscope_cancer_text_view4, R.id.horoscope_lion_text_view5,
                R.id.horoscope_virgin_text_view6, R.id.horoscope_balance_text_view7,
                R.id.horoscope_scorpion_text_view8, R.id.horoscope_sagittarius_text_view9,
                R.id.horoscope_capricorn_text_view10, R.id.horoscope_aquarius_text_view11,
                R.id.horoscope_fish_text_view12};
        for (int i = 0; i < 12; i++) {
            assertEquals(SIGNS[i], ((TextView) activity.findViewById(names[i])).getText().toString());
            assertEquals("Journée de " + SIGNS[i] + " & amis.",
                    ((TextView) activity.findViewById(texts[i])).getText().toString());
        }

        // menu → its one entry → the legal notice
        activity.findViewById(R.id.horoscope_activity_menu_button_layout).performClick();
        // The menu is the latest PopupWindow, whose content is a ListView; its first entry is
        // built straight from the adapter.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView entry = (TextView) menu.getAdapter().getView(0, null, menu);
        assertEquals(context.getString(R.string.legal_mention_menu_item_name), entry.getText().toString());
        entry.performClick();
        LegalMentionActivity legal = host.next(activity);
        WebView page = legal.findViewById(R.id.legal_mention_content);
        // The legal notice HTML is loaded through loadDataWithBaseURL and still holds the heading
        // as an entity.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Mentions l&eacute;gales"));

        // back to the wall
        activity.findViewById(R.id.horoscope_wall_item).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineItToastsAndCloses() throws Exception {
        host.offline();

        HoroscopeActivity activity = open();
        host.settle();
        // This screen's offline toast uses section_no_internet_connection, and the screen stays
        // open until two seconds have passed.
        assertEquals(context.getString(R.string.section_no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        host.passTime(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }
}
