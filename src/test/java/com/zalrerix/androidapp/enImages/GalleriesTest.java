/*
 * Exercises the image gallery screens against the Host rule's served responses. EnImagesActivity
 * loads a stream JSON into a GridView; a popup fed by the category feeds swaps in a section's
 * stream; a tapped cell opens EnImagesDetailActivity, whose ImageGallery pages through a gallery
 * JSON on swipes. The helpers image() and photo() build the JSON items the two screens read,
 * serveCategories() serves the popup's feeds, and swipe() sends a synthetic finger drag. Further
 * tests cover a two-photo gallery whose pictures are not found, a recycled grid cell whose earlier
 * download arrives late, and both screens opening offline.
 */
package com.zalrerix.androidapp.enImages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.androidapp.Host;
import com.zalrerix.androidapp.Popups;
import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.enImages.Activities.EnImagesActivity;
import com.zalrerix.androidapp.enImages.Activities.EnImagesDetailActivity;
import com.zalrerix.androidapp.widget.DownloadableImageView;
import com.zalrerix.androidapp.widget.ImageGallery;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.ShadowSchemeRegistryFactory;

/** Image galleries: the grid from the Wall tile, its section popup, a gallery and its swipes. */
@RunWith(RobolectricTestRunner.class)
public class GalleriesTest {

    @Rule
    public Host host = new Host();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * One grid item. The small photo URL is built from the id, so a test can check that a cell
     * points at its own picture: id 3 gives the path images/3/small.jpg.
     */
    private static String image(int id, String title, String slug) {
        return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"slug\":\"" + slug + "\",\"photos\":"
                + "{\"small_photo_url\":\"http://news.example/images/" + id + "/small.jpg\"}}";
    }

    /**
     * One gallery page. Body and credits differ from page to page, so after a swipe they show
     * which page is current. The title "ignored" is never asserted; the screen's title comes from
     * the grid item or the intent. The fixed updated_at is what the date line is checked against.
     */
    private static String photo(int id, String body, String credits) {
        return "{\"id\":\"" + id + "\",\"updated_at\":\"2024-03-05 10:00:00\",\"title\":\"ignored\","
                + "\"body\":\"" + body + "\",\"credits\":\"" + credits + "\",\"rubrique_name\":\"Football\","
                + "\"photos\":{\"large_photo_url\":\"http://news.example/images/42/" + id + ".jpg\"}}";
    }

    /**
     * Only the tests that open the grid serve these feeds; the direct detail tests and the offline
     * test do without them.
     */
    private void serveCategories() throws Exception {
        host.serve("news.example/images/categories.json", "[{\"title\":\"Cinéma\",\"slug\":\"cinema\"}]");
        host.serve("news.example/categories/arts-stars.json", "[{\"title\":\"Cinéma\",\"slug\":\"cinema\"}]");
        host.serve("news.example/categories/sport.json", "[{\"title\":\"Football\",\"slug\":\"football\"}]");
    }

    private EnImagesActivity openGrid() {
        // the intent the Wall tile sends
        return Robolectric.buildActivity(EnImagesActivity.class,
                new Intent(context, EnImagesActivity.class)).setup().get();
    }

    private static ImagesItem cell(GridView grid, int position) {
        // Builds a fresh view from the adapter, with no view to recycle, so the ImagesItem
        // reflects the adapter's current data rather than whatever the grid has laid out.
        return (ImagesItem) grid.getAdapter().getView(position, null, grid);
    }

    /** Taps the popup entry showing the given text, as the user would. */
    private static void tapPopupEntry(String text) {
        // getText returns a CharSequence, hence contentEquals rather than equals.
        for (TextView entry : Popups.rows()) {
            if (text.contentEquals(entry.getText())) {
                entry.performClick();
                return;
            }
        }
        // When no row matches, the test fails and names the text it was looking for.
        throw new AssertionError("no popup entry " + text);
    }

    @Test
    public void theGridShowsColouredSlugsAndThePopupFiltersBySection() throws Exception {
        serveCategories();
        // Three items whose slugs should map to the sport, entertainment and actuality colours;
        // item 3's title carries HTML tags that the cell must strip, leaving "Une loi".
        host.serve("news.example/images/stream.json", "[" + image(1, "Un but", "Football") + ","
                + image(2, "Un film", "Cinéma") + "," + image(3, "Une <b>loi</b>", "Monde") + "]");
        host.serve("news.example/images/stream/cinema", "[" + image(4, "Festival", "Cinéma") + "]");
        EnImagesActivity activity = openGrid();
        GridView grid = activity.findViewById(R.id.enImagesGridView);
        host.until(() -> grid.getAdapter() != null);

        assertEquals(3, grid.getAdapter().getCount());
        int[] colours = {R.color.sport_color, R.color.entertainment_color, R.color.actuality_color};
        // The cell shows slugs upper-cased with the accent kept, for example "Cinéma" becomes
        // "CINÉMA".
        String[] slugs = {"FOOTBALL", "CINÉMA", "MONDE"};
        for (int i = 0; i < 3; i++) {
            assertEquals(slugs[i], cell(grid, i).getSlug().getText().toString());
            assertEquals(context.getColor(colours[i]), cell(grid, i).getSlug().getCurrentTextColor());
        }
        assertEquals("Une loi", cell(grid, 2).getTitle().getText().toString());
        assertEquals("http://news.example/images/3/small.jpg", cell(grid, 2).getImageView().getImageUrl());

        // a section from the popup: base URL + its slug
        activity.findViewById(R.id.enImagesMenuButtonLayout).performClick();
        tapPopupEntry("Cinéma");
        host.until(() -> grid.getAdapter().getCount() == 1);
        assertEquals("Festival", cell(grid, 0).getTitle().getText().toString());
        // The recorded path shows that the section URL was built from the slug "cinema" taken from
        // the category feed, not from the displayed title.
        assertTrue(host.requested("/images/stream/cinema"));

        // "Toutes" is the main stream again
        activity.findViewById(R.id.enImagesMenuButtonLayout).performClick();
        // The "all" entry loads the main stream again, so the count returns to three.
        tapPopupEntry(context.getString(R.string.section_menu_all_slugs_text));
        host.until(() -> grid.getAdapter().getCount() == 3);

        activity.findViewById(R.id.enImagesCloseImageView).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGalleryOpensFromTheGridSwipesAndCloses() throws Exception {
        serveCategories();
        host.serve("news.example/images/stream.json", "[" + image(42, "Le <i>match</i>", "Football") + "]");
        // The first body holds an HTML link with escaped quotes, and the description must come out
        // as the plain text "Premier lien".
        host.serve("news.example/images/gallery/42", "[" + photo(1, "<p>Premier <a href=\\\"x\\\">lien</a></p>", "AFP")
                + "," + photo(2, "<p>Second</p>", "Reuters") + "," + photo(3, "<p>Dernier</p>", "AP") + "]");
        EnImagesActivity grid = openGrid();
        GridView gridView = grid.findViewById(R.id.enImagesGridView);
        host.until(() -> gridView.getAdapter() != null);
        // Clicks the cell as a user tap would; host.next then gives the detail activity that the
        // grid started.
        gridView.performItemClick(cell(gridView, 0), 0, gridView.getAdapter().getItemId(0));

        EnImagesDetailActivity detail = host.next(grid);
        TextView current = detail.findViewById(R.id.enImageDetailCurrentPicture);
        TextView description = detail.findViewById(R.id.enImageDetailDescription);
        TextView credits = detail.findViewById(R.id.emImageDetailCreditsTextView);
        // The total "/3" appears only once all three photos are loaded, so the assertions that
        // follow wait for it.
        host.until(() -> "/3".equals(Host.text(detail, R.id.enImageDetailTotalPictures)));

        assertEquals("FOOTBALL", Host.text(detail, R.id.enImageDetailSlugTextView));
        // The formatted date ends with a space, and it is asserted exactly as shown.
        assertEquals("mardi 5 mars 2024 ", Host.text(detail, R.id.enImageDetailDate));
        // The title comes from the grid item with its <i> tags removed.
        assertEquals("Le match", Host.text(detail, R.id.enImageDetailTitle));
        assertEquals("1", current.getText().toString());
        assertEquals("Premier lien", description.getText().toString().trim());
        assertEquals("AFP", credits.getText().toString());

        ImageGallery gallery = detail.findViewById(R.id.enImagesGallery);
        // Each swipe changes the counter, the description and the credits together; two swipes
        // left reach page 3, and one swipe right goes back to 2.
        swipe(gallery, -1);
        assertEquals("2", current.getText().toString());
        assertEquals("Second", description.getText().toString().trim());
        assertEquals("Reuters", credits.getText().toString());
        swipe(gallery, -1);
        assertEquals("3", current.getText().toString());
        swipe(gallery, +1);
        assertEquals("2", current.getText().toString());

        detail.findViewById(R.id.enImageDetailCloseLayout).performClick();
        assertTrue(detail.isFinishing());
    }


    @Test
    public void aTwoPhotoGalleryShowsThePageItsCounterSaysAndNoSpinnerOverAPhotoThatFailed() throws Exception {
        host.serve("news.example/images/gallery/7", "[" + photo(1, "<p>Un</p>", "AFP") + "," + photo(2, "<p>Deux</p>", "AP") + "]");
        // Opens the detail screen directly with the detailId and imagesTitle extras, without the
        // grid or the category feeds.
        Intent intent = new Intent(context, EnImagesDetailActivity.class)
                .putExtra("detailId", "7").putExtra("imagesTitle", "Duo");
        EnImagesDetailActivity detail = Robolectric.buildActivity(EnImagesDetailActivity.class, intent).setup().get();
        host.until(() -> "/2".equals(Host.text(detail, R.id.enImageDetailTotalPictures)));
        ImageGallery gallery = detail.findViewById(R.id.enImagesGallery);

        // the photos are not found: the placeholder shows, without the spinner over it
        DownloadableImageView first = (DownloadableImageView) ((ViewGroup) gallery.getChildAt(0)).getChildAt(0);
        // Becoming visible marks the failed load, after which the white progress bar must be GONE
        // rather than shown over the placeholder.
        host.until(() -> first.getImageView().getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, first.findViewById(R.id.downloadableImageProgressBarWhite).getVisibility());

        swipe(gallery, -1);
        assertEquals("2", Host.text(detail, R.id.enImageDetailCurrentPicture));
        // The scroll offset must match the counter: one gallery width for page 2, and 0 again for
        // page 1.
        assertEquals(gallery.getWidth(), gallery.getScrollX());
        swipe(gallery, +1);
        assertEquals("1", Host.text(detail, R.id.enImageDetailCurrentPicture));
        assertEquals(0, gallery.getScrollX());
    }

    @Test
    @Config(shadows = ShadowSchemeRegistryFactory.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aReusedCellKeepsItsNewPictureWhenTheOldOneArrivesLate() throws Exception {
        serveCategories();
        // the first picture comes over https, from its own server thread, held back until released
        host.serve("news.example/images/stream.json", "[" + image(1, "Lent", "Monde").replace("http:", "https:")
                + "," + image(2, "Vite", "Monde") + "]");
        // Holds the handler for item 1's https picture for up to 20 seconds, or until the test
        // releases it; an interruption is rethrown as an IOException.
        CountDownLatch release = new CountDownLatch(1);
        host.server.route("news.example", "/images/1/", call -> {
            try {
                release.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return null;
        });
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(12, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A 12 by 9 PNG for item 2; its width of 12 is what identifies item 2's picture in the
        // final check.
        host.serve("news.example/images/2/small.jpg", png.toByteArray());
        GridView grid = openGrid().findViewById(R.id.enImagesGridView);
        host.until(() -> grid.getAdapter() != null);

        // the grid reuses the first item's cell for the second one, as it does when scrolling
        ImagesItem cell = cell(grid, 0);
        // Rebinds the cell that showed item 1 to item 2 while item 1's download is still held
        // back.
        grid.getAdapter().getView(1, cell, grid);
        ImageView picture = cell.getImageView().getImageView();
        // Item 2's picture shows first; only then is item 1's answer let through, and after
        // settling the cell must still hold the 12-pixel-wide picture rather than the late one.
        host.until(() -> picture.getVisibility() == View.VISIBLE);
        release.countDown();
        host.settle();
        assertEquals(12, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    /** A finger drag over half the gallery's width: direction -1 towards the left (next photo). */
    private void swipe(ImageGallery gallery, int direction) throws Exception {
        // Settles first so the gallery has been laid out and has a width.
        host.settle();
        int width = gallery.getWidth();
        assertTrue(width > 0);
        // The drag starts at the horizontal centre, at y 10.
        float from = width / 2f;
        long down = SystemClock.uptimeMillis();
        gallery.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, 10, 0));
        // Ten moves 10 ms apart, each adding width/20, reach half the width; with a width of 480
        // and direction -1 the finger goes 240, 216 and so on down to 0, where the UP event lands
        // at 120 ms.
        for (int step = 1; step <= 10; step++) {
            gallery.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    from + direction * step * width / 20f, 10, 0));
        }
        gallery.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP,
                from + direction * width / 2f, 10, 0));
        // Lets the work the gesture started run before the caller checks the page.
        host.settle();
    }

    @Test
    public void offlineTheGridAndTheGalleryToastAndClose() throws Exception {
        host.offline();

        EnImagesActivity grid = openGrid();
        host.settle();
        // The toast is shown at once, and the screen closes only after a further second.
        assertTrue(ShadowToast.showedToast(context.getString(R.string.no_internet_error)));
        host.passTime(Duration.ofSeconds(1));
        assertTrue(grid.isFinishing());

        Intent intent = new Intent(context, EnImagesDetailActivity.class)
                .putExtra("detailId", "42").putExtra("imagesTitle", "Le match");
        // Clears the recorded toasts, so the next check sees the detail screen's toast and not the
        // grid's.
        ShadowToast.reset();
        EnImagesDetailActivity detail = Robolectric.buildActivity(EnImagesDetailActivity.class, intent).setup().get();
        host.settle();
        assertTrue(ShadowToast.showedToast(context.getString(R.string.no_internet_error)));
        host.passTime(Duration.ofSeconds(1));
        assertTrue(detail.isFinishing());
    }
}
