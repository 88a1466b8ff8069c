/*
 * Exercises the Wall screen. Every tile click must start the matching activity with the right
 * section extras, and the options menu must open Settings. A tile's image must come either from a
 * screenshot that a section wrote when it paused or from its bundled picture. TILES and the local
 * screens array are parallel index for index, so reordering one without the other breaks the first
 * test. The last test also checks that a Wall built after another was destroyed still draws
 * without throwing.
 */
package com.zalrerix.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.zalrerix.androidapp.enImages.Activities.EnImagesActivity;
import com.zalrerix.androidapp.horoscope.HoroscopeActivity;
import com.zalrerix.androidapp.live.Live;
import com.zalrerix.androidapp.meteo.MeteoActivity;
import com.zalrerix.androidapp.section.ActualitySectionActivity;
import com.zalrerix.androidapp.section.EntertainmentSectionActivity;
import com.zalrerix.androidapp.section.SportSectionActivity;
import com.zalrerix.androidapp.tvprogram.TVProgramActivity;
import com.zalrerix.androidapp.video.VideoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The Wall: its nine tiles, their pictures, the Settings menu, and a second Wall after the first. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallTest {

    @Rule
    public Host host = new Host();

    /**
     * Indexes 3 to 5 are the three section tiles, whose intents get the extra checks in the first
     * test.
     */
    private static final int[] TILES = {
            R.id.twenty_min_TV_view_pic, R.id.le_live_view_pic, R.id.en_images_view_pic,
            R.id.articles_sport_view_pic, R.id.article_actuality_view_pic, R.id.article_entertainment_view_pic,
            R.id.meteo_view_pic, R.id.horoscope_view_pic, R.id.programme_view_pic};

    @Test
    public void eachTileOpensItsScreenAndTheMenuOpensSettings() {
        WallActivity wall = Robolectric.buildActivity(WallActivity.class).setup().get();
        Class<?>[] screens = {VideoActivity.class, Live.class, EnImagesActivity.class,
                SportSectionActivity.class, ActualitySectionActivity.class, EntertainmentSectionActivity.class,
                MeteoActivity.class, HoroscopeActivity.class, TVProgramActivity.class};

        for (int i = 0; i < TILES.length; i++) {
            wall.findViewById(TILES[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own start and not an earlier one.
            Intent started = shadowOf(wall).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (i == 3) {
                assertSection(started, R.string.sport);
            } else if (i == 4) {
                // The news tile also sets runWallActivity; it is read with default true, so only
                // an explicit false passes.
                assertSection(started, R.string.actu_generale);
                assertFalse(started.getBooleanExtra("runWallActivity", true));
            } else if (i == 5) {
                assertSection(started, R.string.arts_stars);
            }
        }

        assertTrue(shadowOf(wall).clickMenuItem(R.id.settings));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * section_url carries a string resource id compared as an int, and the default 0 makes a
     * missing extra fail. showCoverture is read with default true, so only an explicit false
     * passes.
     */
    private static void assertSection(Intent started, int url) {
        assertEquals(url, started.getIntExtra("section_url", 0));
        assertFalse(started.getBooleanExtra("showCoverture", true));
    }

    @Test
    public void tilesShowTheLastScreenshotOrTheirPictureAndANewWallStillDraws() throws Exception {
        // Empty feeds let the sport section open with no content; it only has to exist so that
        // pausing it writes a screenshot.
        host.serve("news.example/sections/sport.json", "[]");
        host.serve("news.example/categories/sport.json", "[]");
        WallActivity wall = Robolectric.buildActivity(WallActivity.class).setup().get();
        wall.findViewById(R.id.articles_sport_view_pic).performClick();
        // The section is built from the intent the Wall itself started, so it gets the same extras
        // a real tap passes.
        ActivityController<SportSectionActivity> sport = Robolectric.buildActivity(
                SportSectionActivity.class, shadowOf(wall).getNextStartedActivity()).setup();
        host.settle();
        // leaving the section (pause) writes its screenshot
        sport.pause().stop().destroy();

        ActivityController<WallActivity> first = Robolectric.buildActivity(WallActivity.class).setup();
        // This first Wall must be created after the section was paused, because it reads the
        // screenshot that pause left behind.
        Drawable shot = ((ImageView) first.get().findViewById(R.id.articles_sport_view_pic)).getDrawable();
        // 0.3 of the 320 px wide display
        assertEquals(96, ((BitmapDrawable) shot).getBitmap().getWidth());
        Drawable video = ((ImageView) first.get().findViewById(R.id.twenty_min_TV_view_pic)).getDrawable();
        // The video tile has no screenshot, so its drawable must match the bundled portrait
        // resource pixel for pixel.
        assertTrue(((BitmapDrawable) video).getBitmap().sameAs(
                BitmapFactory.decodeResource(wall.getResources(), R.drawable.videosectionportrait)));

        first.pause().stop().destroy();
        WallActivity second = Robolectric.buildActivity(WallActivity.class).setup().get();
        View root = second.getWindow().getDecorView();
        // The test has no assertion here: drawing into an offscreen canvas fails it only by
        // throwing.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
