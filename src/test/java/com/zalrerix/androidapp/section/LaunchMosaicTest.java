/*
 * Runs the launch mosaic of the news section as the splash starts it. Twelve photo tiles fill from
 * the section feed; at a timeout the logo flips, some tiles leave and the news list fades in; then
 * the Wall is started. Every photo URL is answered with the same PNG through a route on the Host
 * server, so the checks cover only the requested paths and the views' animations and visibility.
 * Time is driven by running main looper tasks one by one until the flip starts, and then by
 * advancing the Host clock.
 */
package com.zalrerix.androidapp.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.androidapp.Host;
import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.WallActivity;
import com.zalrerix.androidapp.section.Coverture.FlipAnimation;
import com.zalrerix.androidapp.widget.AnimatedDownloadableImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

import stubs.StubServer;

/** The launch mosaic of the news screen: photo tiles, logo flip, tiles going, news fading in, then the Wall. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchMosaicTest {

    @Rule
    public Host host = new Host();

    /**
     * The twelve tile ids in mosaic order; the tests index the tiles' pictures by position in this
     * array.
     */
    private static final int[] TILES = {R.id.firstImageLayout, R.id.secondImageLayout, R.id.thirdImageLayout,
            R.id.forthImageLayout, R.id.fifthImageLayout, R.id.sixthImageLayout, R.id.seventhImageLayout,
            R.id.eighthImageLayout, R.id.ninthImageLayout, R.id.tenthImageLayout, R.id.eleventhImageLayout,
            R.id.twelfthImageLayout};

    @Test
    public void photosFillTheTilesThenTheLogoFlipsTheTilesGoAndTheNewsFadeInBeforeTheWall() throws Exception {
        // Any path under /photos/ gets the same picture, so a tile fills whatever photo id the
        // feed names.
        host.server.route("news.example", "/photos/",
                call -> new StubServer.Answer(200, "image/png", NewsSectionsTest.PICTURE));
        // the first article has no photo: its tile takes a later one and is the one that rotates
        host.serve("news.example/sections/actu.json",
                NewsSectionsTest.feed("Actu", 16).replaceFirst(",\"photos\":\\{[^}]*\\}\\}", ""));
        host.serve("news.example/categories/actu.json", "[]");
        // the extras the splash sends
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), ActualitySectionActivity.class)
                .putExtra("section_url", R.string.actu_generale)
                .putExtra("runWallActivity", true)
                .putExtra("showCoverture", true);
        // section_url is given a string resource id, not a URL string.
        ActualitySectionActivity mosaic = Robolectric.buildActivity(ActualitySectionActivity.class, launch).setup().get();

        ImageView[] pictures = new ImageView[TILES.length];
        for (int i = 0; i < TILES.length; i++) {
            pictures[i] = ((AnimatedDownloadableImageView) mosaic.findViewById(TILES[i])).getImageView();
        }
        // Waits until all twelve tile pictures are visible, that is, until every tile has its
        // photo.
        host.until(() -> Arrays.stream(pictures).allMatch(picture -> picture.getVisibility() == View.VISIBLE));
        // slot size in each photo URL; articles 1-3 fill tiles 2-4, articles 4-12 the rest
        for (int id = 101; id <= 112; id++) {
            // Each tile asks for its photo at 160x200; the ids 101 to 112 must all have been
            // requested.
            final String path = "/photos/160x200/" + id + ".jpg";
            assertTrue(path, host.requested(path));
        }
        // The news layout stays invisible while the mosaic covers the screen.
        assertEquals(View.INVISIBLE, mosaic.findViewById(R.id.sectionLayoutToHide).getVisibility());

        // the timeout: the logo flips, the tiles the second pass filled go (the first rotating, the
        // others fading), the tiles of the first pass stay
        View logo = mosaic.findViewById(R.id.splashCoverLogImageView);
        // Tasks run one at a time so the check happens as soon as the logo has an animation,
        // before later tasks move the other views on. The 10000 cap ends the loop if the flip
        // never starts.
        for (int task = 0; logo.getAnimation() == null && task < 10000; task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(logo.getAnimation() instanceof FlipAnimation);
        assertTrue(pictures[0].getAnimation() instanceof AnimationSet);
        for (int i = 1; i < 4; i++) {
            assertNull(pictures[i].getAnimation());
        }
        for (int i = 4; i < TILES.length; i++) {
            assertTrue(pictures[i].getAnimation() instanceof AlphaAnimation);
        }

        // then the news fade in, and 3 s after the timeout the Wall opens
        host.passTime(Duration.ofSeconds(3));
        // Three seconds later the logo and the coverture layout are GONE, the news layout is
        // visible, and the third news slot shows "Actu 2".
        assertEquals(View.GONE, logo.getVisibility());
        assertEquals(View.VISIBLE, mosaic.findViewById(R.id.sectionLayoutToHide).getVisibility());
        assertEquals(View.GONE, mosaic.findViewById(R.id.actuality_section_coverture_layout).getVisibility());
        assertEquals("Actu 2", ((TextView) mosaic.findViewById(R.id.thirdNews)
                .findViewById(R.id.articleTitleTextView)).getText().toString());
        // The mosaic finishes itself as it starts the Wall.
        assertTrue(mosaic.isFinishing());
        assertEquals(WallActivity.class.getName(), shadowOf(mosaic).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withFewerPhotosThanTilesTheMosaicStillLeadsToTheWall() throws Exception {
        host.server.route("news.example", "/photos/",
                call -> new StubServer.Answer(200, "image/png", NewsSectionsTest.PICTURE));
        // eight photos for twelve tiles
        host.serve("news.example/sections/actu.json", NewsSectionsTest.feed("Actu", 8));
        host.serve("news.example/categories/actu.json", "[]");
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), ActualitySectionActivity.class)
                .putExtra("section_url", R.string.actu_generale)
                .putExtra("showCoverture", true);
        // runWallActivity is left out of these extras, yet the Wall still follows.
        ActualitySectionActivity mosaic = Robolectric.buildActivity(ActualitySectionActivity.class, launch).setup().get();

        // The test waits for the request of photo 107 before advancing. The ten seconds that
        // follow are enough to reach the Wall even with four tiles left without a photo.
        host.until(() -> host.requested("/photos/160x200/107.jpg"));
        host.passTime(Duration.ofSeconds(10));
        assertEquals("Actu 2", ((TextView) mosaic.findViewById(R.id.thirdNews)
                .findViewById(R.id.articleTitleTextView)).getText().toString());
        assertEquals(WallActivity.class.getName(), shadowOf(mosaic).getNextStartedActivity().getComponent().getClassName());
    }
}
