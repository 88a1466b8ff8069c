/*
 * Runs the real start sequence under Robolectric and records each screen it reaches. It builds the
 * splash activity, then loops with Screens.next until a WallActivity is current. On each pass it
 * lets downloads settle and captures the screen as it opens. It then waits for the screen's own
 * move and captures it again just before leaving, unless its pixels are unchanged. The shots
 * counter numbers the PNGs across all screens, so the file names sort in the order the screens
 * appeared.
 */
package com.zalrerix.androidapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Starts the app as the launcher would and follows it, with the stubs/ server and its sample
 * content (stubs/data), from the splash through the launch mosaic to the Wall. For each screen
 * it prints the visible texts and writes target/start/<n>-<screen>.png, when it opens and, if it
 * changed, just before it moves on. Its name is outside surefire's test patterns, so `mvn test` skips
 * it; run it with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h533dp-port-hdpi")
public class StartApp {

    /**
     * Host supplies the server whose recorded calls settleDownloads counts, and the settle and
     * wait steps that move the app along.
     */
    @Rule
    public Host host = new Host();

    /**
     * Counts the PNGs written so far. It is pre-incremented, so the first file is numbered 1, and
     * captures that are skipped as unchanged take no number.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Lets the first capture show what the server sent rather than the screen's loading state.
        settleDownloads();
        Bitmap opened = show(screen.get(), null);
        while (!(screen.get() instanceof WallActivity)) {
            Screens.waitForNext(host, screen.get());
            // This second capture of the same activity is compared with the one taken when it
            // opened. It is only written if the screen changed while waiting.
            show(screen.get(), opened);
            // The loop ends once the current activity is the Wall, so the Wall is captured only as
            // it opens and never on leaving.
            screen = Screens.next(host, screen);
            settleDownloads();
            opened = show(screen.get(), null);
        }
    }

    /** Lets the app work until the server has had no new request for a while. */
    private void settleDownloads() throws Exception {
        int calls;
        // One settle can start requests whose answers start more. Settling twice and repeating
        // until the server's call count stops growing covers such chains; with no request at all,
        // the loop runs once.
        do {
            calls = host.server.calls().size();
            host.settle();
            host.settle();
        } while (host.server.calls().size() != calls);
    }

    /** Prints the screen's texts and writes its PNG, unless it looks as it did; a dialog shows on top. */
    private Bitmap show(Activity activity, Bitmap before) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size, so the activity must already be set up and
        // measured. createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // The latest dialog may belong to an earlier screen or be dismissed already, hence the
        // isShowing check before it is composed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = Screens.texts(activity);
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Paints a shaded layer over the activity before the dialog is drawn on top.
            canvas.drawColor(0x99000000);
            // Centres the dialog window using integer division. A 300 px wide dialog on a 480 px
            // wide screen starts 90 px in.
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2, (bitmap.getHeight() - window.getHeight()) / 2);
            window.draw(canvas);
            texts.addAll(Screens.texts(dialog.getWindow().getDecorView()));
        }
        // The comparison uses the composed image, dialog included. An unchanged screen returns
        // without a file or a print, and the caller keeps the returned bitmap for the next
        // comparison.
        if (before != null && bitmap.sameAs(before)) {
            return bitmap;
        }
        File png = new File("target/start/" + ++shots + "-" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + png + "\n" + String.join("\n", texts));
        return bitmap;
    }
}
