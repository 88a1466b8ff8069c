/*
 * Checks the start sequence step by step against served content: the splash's timed hand-off, the
 * mosaic photos, the articles listed after the mosaic, and the Wall. Host serves each response and
 * moves time on, so all timing comes from passTime and until, not real waiting. The second test
 * backs out of the splash and checks that no pending timer starts anything afterwards.
 */
package com.zalrerix.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.zalrerix.androidapp.section.ActualitySectionActivity;
import com.zalrerix.androidapp.section.Coverture.Coverture;
import com.zalrerix.androidapp.widget.AnimatedDownloadableImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

/** The app's start: splash, the launch mosaic of the news section, then the Wall. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPathTest {

    @Rule
    public Host host = new Host();

    @Test
    public void theSplashLeadsThroughTheLaunchMosaicToTheWall() throws Exception {
        // twelve items with photos, one for each mosaic slot; photo k is k+1 pixels wide
        StringBuilder feed = new StringBuilder("[");
        // Each feed item carries a photo URL with a size placeholder. Only the 160x200 variant is
        // served, so a tile that asked for another size would find nothing to show.
        for (int k = 0; k < 12; k++) {
            feed.append(k == 0 ? "" : ",").append("{\"id\":").append(k + 1).append(",\"title\":\"Titre ").append(k)
                    .append("\",\"rubrique\":\"Monde\",\"updated_at\":\"2024-03-05 10:00:00\",\"photos\":{\"photo\":")
                    .append("{\"url\":\"http://news.example/photos/__SIZE__/t").append(k).append(".png\"}}}");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A one-pixel-high image whose width is k+1 tells which item's photo landed in which
            // slot. For example, slot 3 must hold a bitmap 4 px wide.
            Bitmap.createBitmap(k + 1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            host.serve("news.example/photos/160x200/t" + k + ".png", png.toByteArray());
        }
        host.serve("news.example/sections/actu.json", feed.append("]").toString());
        host.serve("news.example/categories/actu.json", "[]");

        // the ad stand-in fails, so the splash moves on when its timeout ends
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // At 2900 ms nothing has started; 100 ms later something has. Together these pin the
        // splash hand-off to the 3000 ms mark.
        host.passTime(Duration.ofMillis(2900));
        assertNull(shadowOf(screen.get()).peekNextStartedActivity());
        host.passTime(Duration.ofMillis(100));
        Intent intent = shadowOf(screen.get()).peekNextStartedActivity();
        assertEquals(ActualitySectionActivity.class.getName(), intent.getComponent().getClassName());
        // showCoverture true marks this launch; WallTest expects the same extra to be false when
        // the news tile opens the section.
        assertTrue(intent.getBooleanExtra("showCoverture", false));
        assertTrue(screen.get().isFinishing());

        // the mosaic: slot k shows the photo of item k, at the slot's size
        screen = Screens.next(host, screen);
        // initCoverture over the running activity gives back the twelve tile views in slot order,
        // which the index checks below rely on.
        final List<AnimatedDownloadableImageView> tiles = new Coverture().initCoverture(screen.get());
        // Only the last tile is awaited; the loop then checks every slot, so a slot still empty at
        // that point fails on its cast.
        host.until(() -> tiles.get(11).getImageView().getDrawable() != null);
        for (int k = 0; k < 12; k++) {
            assertEquals(k + 1, ((BitmapDrawable) tiles.get(k).getImageView().getDrawable()).getBitmap().getWidth());
        }
        // While the mosaic covers the section, no article title is among the visible texts yet.
        assertTrue(Screens.texts(screen.get()).indexOf("Titre 0") < 0);

        // after the mosaic's timeout the articles show, then the Wall opens
        Screens.waitForNext(host, screen.get());
        // Once the section moves on, both the first and the last of the twelve served items are
        // listed.
        assertTrue(Screens.texts(screen.get()).contains("Titre 0"));
        assertTrue(Screens.texts(screen.get()).contains("Titre 11"));
        assertTrue(screen.get().isFinishing());
        // Screens.next builds the started activity, and it must be the Wall.
        assertTrue(Screens.next(host, screen).get() instanceof WallActivity);
    }

    @Test
    public void backOnTheSplashLeavesTheAppForGood() throws Exception {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // The splash is torn down completely before time passes. Any timer that survived would
        // start an activity within ten seconds, well past the 3000 ms hand-off.
        host.passTime(Duration.ofSeconds(10));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }
}
