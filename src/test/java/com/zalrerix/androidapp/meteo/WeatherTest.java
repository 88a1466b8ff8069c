/*
 * Exercises the weather screen against served XML files, one per day, each listing cities with
 * morning and afternoon values. serveDays serves the three days, open builds the activity and
 * draws one frame, and waitFor blocks until the morning cloudiness text matches a phrase, which
 * marks that day's data as shown. icon, picture and background read a city icon on the map, the
 * drawable resource behind it and a day button's background colour. backendCalls filters the Host
 * server's log so the tests can count downloads and tell a reread from SQLite apart from a new
 * request.
 */
package com.zalrerix.androidapp.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import stubs.StubServer;

/** Weather screen: the day's forecast, loaded into SQLite, shown by city, day and time of day. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherTest {

    /**
     * A new Host for every test method, since JUnit builds a new test instance for each one.
     */
    @Rule
    public Host host = new Host();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds one city element. The afternoon phrase is the morning phrase plus " le soir", and the
     * afternoon temperature is the morning one with a 1 in front, so temp "2" shows as 2°C in the
     * morning and 12°C in the afternoon. Wind and latitude are the same for every city; longitude
     * is passed in.
     */
    private static String ville(String name, String mat, String apm, String phrase, String temp, String lon) {
        return "<ville nom=\"" + name + "\"><picto_mat>" + mat + "</picto_mat><picto_apm>" + apm + "</picto_apm>"
                + "<phrase_mat>" + phrase + "</phrase_mat><phrase_apm>" + phrase + " le soir</phrase_apm>"
                + "<temp_mat>" + temp + "</temp_mat><temp_apm>1" + temp + "</temp_apm><vent_mat>Faible</vent_mat>"
                + "<vent_apm>Fort</vent_apm><latitude>45:00:00</latitude><longitude>" + lon + "</longitude></ville>";
    }

    /**
     * Today lists Paris and Bordeaux, tomorrow only Paris, and two days ahead only Bordeaux. Each
     * day has its own phrase, so the phrase on screen tells which day was loaded.
     */
    private void serveDays() throws Exception {
        host.serve("news.example/meteo/today.xml", "<villes>" + ville("Paris", "p0000", "p0020", "Soleil", "2", "02:21:00")
                + ville("Bordeaux", "p0010", "p0080", "Averses", "4", "-00:34:00") + "</villes>");
        host.serve("news.example/meteo/tomorrow.xml", "<villes>" + ville("Paris", "p0000", "p0020", "Pluie", "3", "02:21:00") + "</villes>");
        host.serve("news.example/meteo/2days.xml", "<villes>" + ville("Bordeaux", "p0010", "p0080", "Orages", "5", "-00:34:00") + "</villes>");
    }

    /** Opens the screen as its Wall tile does and draws its first frame, which Android would draw. */
    private ActivityController<MeteoActivity> open() throws Exception {
        ActivityController<MeteoActivity> controller = Robolectric.buildActivity(MeteoActivity.class,
                new Intent(context, MeteoActivity.class)).setup();
        View decor = controller.get().getWindow().getDecorView();
        // The bitmap takes the decor's size after setup. Bitmap.createBitmap rejects a zero width
        // or height, so the decor must already be laid out at this point.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        return controller;
    }


    private void waitFor(MeteoActivity activity, String phrase) throws Exception {
        host.until(() -> Host.text(activity, R.id.meteoMATCloudness).equals(phrase));
    }

    private static View icon(MeteoActivity activity, int index) {
        // The root's first child is skipped, so index 0 is the first city icon; in these tests
        // icon 0 is Paris and icon 1 is Bordeaux.
        return ((ViewGroup) activity.findViewById(R.id.meteo_big_map_root)).getChildAt(index + 1);
    }

    private static int picture(View icon) {
        // The shadow records the resource id the drawable was created from, so sprites are
        // compared by resource id instead of by pixels.
        return shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId();
    }

    private static int background(MeteoActivity activity, int id) {
        // Throws ClassCastException if the view's background is anything other than a plain colour
        // drawable.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void theFirstShowLoadsTheDayAndShowsTheDefaultCityThenDaysAndTimesOfDaySwitch() throws Exception {
        serveDays();
        MeteoActivity activity = open().get();

        // The please-wait toast is already shown right after setup, before the day has been
        // loaded.
        assertEquals(context.getString(R.string.please_wait), ShadowToast.getTextOfLatestToast());
        waitFor(activity, "Soleil");
        assertEquals("Paris", Host.text(activity, R.id.meteoCityNameText));
        assertEquals("Soleil le soir", Host.text(activity, R.id.meteoAPMCloudness));
        assertEquals("2°C", Host.text(activity, R.id.meteoMATTemp));
        assertEquals("12°C", Host.text(activity, R.id.meteoAPMTemp));
        assertEquals("Faible", Host.text(activity, R.id.meteoMATWind));
        assertEquals("Fort", Host.text(activity, R.id.meteoAPMWind));

        // Only the first icon's sprite is compared: for the same city, the afternoon and morning
        // buttons select different sprites.
        activity.findViewById(R.id.meteo_button_apresmidi).performClick();
        assertEquals(R.drawable.forecast_picto_sprite_5, picture(icon(activity, 0)));
        activity.findViewById(R.id.meteo_button_matin).performClick();
        assertEquals(R.drawable.forecast_picto_sprite_4, picture(icon(activity, 0)));

        activity.findViewById(R.id.meteoWeatherTomorrow).performClick();
        waitFor(activity, "Pluie");
        assertEquals(context.getColor(R.color.meteo_color_selected_button), background(activity, R.id.meteoWeatherTomorrow));
        assertEquals(context.getColor(R.color.meteo_color_not_selected_button), background(activity, R.id.meteoWeatherToday));
        // back to today: read from SQLite, not downloaded again
        activity.findViewById(R.id.meteoWeatherToday).performClick();
        assertEquals("Soleil", Host.text(activity, R.id.meteoMATCloudness));
        // The log holds exactly these two downloads, in order, so today was not fetched a second
        // time.
        assertEquals("[GET news.example/meteo/today.xml, GET news.example/meteo/tomorrow.xml]",
                backendCalls().toString());
    }

    @Test
    public void aCityIsChosenFromTheListOrByItsIconOnTheMapWhereWestOfGreenwichIsLeftOfIt() throws Exception {
        serveDays();
        MeteoActivity activity = open().get();
        waitFor(activity, "Soleil");

        activity.findViewById(R.id.meteo_choose_city_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 6 of the city dialog is Bordeaux; picking it updates the screen at once and
        // dismisses the dialog.
        shadowOf(dialog).clickOnItem(6);
        assertEquals("Bordeaux", Host.text(activity, R.id.meteoCityNameText));
        assertEquals("Averses", Host.text(activity, R.id.meteoMATCloudness));
        assertFalse(dialog.isShowing());

        // Tapping a city's icon on the map selects that city, just as the list does.
        icon(activity, 0).performClick();
        assertEquals("Paris", Host.text(activity, R.id.meteoCityNameText));
        View bordeaux = icon(activity, 1);
        bordeaux.performClick();
        assertEquals("Bordeaux", Host.text(activity, R.id.meteoCityNameText));

        // Bordeaux (-00:34) lies west of the Greenwich meridian; the map spans -5.5 to 10.0
        int mapWidth = activity.findViewById(R.id.meteo_country_map).getWidth();
        int x = ((RelativeLayout.LayoutParams) bordeaux.getLayoutParams()).leftMargin
                + ((ImageView) bordeaux).getDrawable().getIntrinsicWidth() / 3;
        // The meridian lies 5.5 of the 15.5 degrees in from the left. With a map 620 pixels wide
        // that is 620 × 5.5 / 15.5 = 220, so x must be below 220.
        assertTrue(x + " < meridian", x < mapWidth * 5.5f / 15.5f);
    }

    @Test
    public void cityDayAndTimeOfDayAreKeptAcrossARestart() throws Exception {
        serveDays();
        ActivityController<MeteoActivity> first = open();
        MeteoActivity activity = first.get();
        waitFor(activity, "Soleil");
        activity.findViewById(R.id.meteo_choose_city_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        activity.findViewById(R.id.meteoWeatherTwoDaysAhead).performClick();
        waitFor(activity, "Orages");
        activity.findViewById(R.id.meteo_button_apresmidi).performClick();
        // Pausing, stopping and destroying the first controller ends that activity before a second
        // one is opened, so whatever the new screen shows must come from stored state.
        first.pause().stop().destroy();

        MeteoActivity again = open().get();

        assertEquals("Bordeaux", Host.text(again, R.id.meteoCityNameText));
        assertEquals("Orages", Host.text(again, R.id.meteoMATCloudness));
        assertEquals(context.getColor(R.color.meteo_color_selected_button), background(again, R.id.meteoWeatherTwoDaysAhead));
        // Only Bordeaux is in the two-days file, so icon 0 is Bordeaux, still drawn with the
        // sprite of the afternoon that was chosen.
        assertEquals(R.drawable.forecast_picto_sprite_9, picture(icon(again, 0)));
        // Two downloads in all, today and two days ahead; reopening the screen downloads nothing.
        assertEquals(2, backendCalls().size());
    }

    @Test
    public void withoutNetworkTheScreenSaysSoAndWaits() throws Exception {
        // The Host goes offline before the screen is opened, so its first load already has no
        // network.
        host.offline();

        MeteoActivity activity = open().get();

        String noNetwork = context.getString(R.string.section_no_internet_connection);
        host.until(() -> noNetwork.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast(context.getString(R.string.please_wait)));
        // No city is shown: the city name stays an empty string.
        assertEquals("", Host.text(activity, R.id.meteoCityNameText));
        assertTrue(backendCalls().isEmpty());
        // the update's thread ends instead of waiting for a reply that will not come
        host.until(() -> !Host.running(MeteoDataBaseUpdater.class));
    }

    /** The calls to the news backend (analytics hits go to the same server). */
    private List<StubServer.Call> backendCalls() {
        return host.server.calls().stream().filter(call -> call.host.equals("news.example"))
                .collect(Collectors.toList());
    }
}
