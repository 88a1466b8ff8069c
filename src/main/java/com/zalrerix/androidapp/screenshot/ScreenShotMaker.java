/*
 * Captures the activity's window content as a scaled-down JPEG in the app cache directory. The
 * constructor measures and lays out the decor view at the display's pixel size and builds the file
 * name from the screen name plus an orientation suffix. makeAndSaveScreenshot then draws that view
 * into a full-size bitmap, shrinks it through getResizedBitmap, compresses it in memory and writes
 * the bytes to the file. The width and height read in the constructor are shared by both later
 * methods, so the display size at construction governs every capture made with this instance.
 */
package com.zalrerix.androidapp.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalrerix.androidapp.utils.DisplayOrientationChecker;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Renders an activity's decor view into a scaled-down JPEG in the app cache directory. The file is
 * named after the screen and the current orientation.
 */
public class ScreenShotMaker {
    private static final String TAG = "ScreenShotMaker";

    private static final int STREAM_BUFFER_SIZE = 1024;
    // JPEG quality of the saved screenshot
    private static final int JPEG_COMPRESSION = 80;
    /**
     * Scale factor applied to both axes; for example, a 1080x1920 display gives a 324x576 bitmap.
     */
    private static final float RESIZE_SCALE = 0.3F;


    private Window window;
    private WindowManager windowManager;

    private Activity applicationActivity;
    private int width;
    private int height;
    private String screenShotName;
    private View decorView;

    public ScreenShotMaker(final Activity activity, final String screenName) {
        window = activity.getWindow();
        windowManager = activity.getWindowManager();

        this.applicationActivity = activity;

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        // The suffix is appended with no separator and no file extension, so "home" becomes
        // "homeportrait" or "homeland".
        screenShotName = DisplayOrientationChecker.isPortrait(activity) ? screenName
                + "portrait" : screenName + "land";

        decorView = window.getDecorView();

        // An exact measure and layout at the display size gives the decor view the same bounds as
        // the bitmap that makeAndSaveScreenshot draws into.
        decorView.measure(View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
                height, View.MeasureSpec.EXACTLY));
        decorView.layout(0, 0, width, height);
    }

    public void makeAndSaveScreenshot() {
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        decorView.draw(canvas);

        // getResizedBitmap recycles the full-size bitmap, so the reference is replaced by the
        // scaled copy.
        bitmap = getResizedBitmap(bitmap, RESIZE_SCALE, RESIZE_SCALE);

        ByteArrayOutputStream bos = new ByteArrayOutputStream(STREAM_BUFFER_SIZE);
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_COMPRESSION, bos);

        // The JPEG bytes are already in bos, so the scaled bitmap can be released before the file
        // is written.
        bitmap.recycle();

        OutputStream outputStream = null;
        try {
            File cacheDir = applicationActivity.getCacheDir();
            File screenShot = new File(cacheDir, screenShotName);
            // FileOutputStream truncates an existing file, so each call replaces the previous
            // screenshot with the same name.
            outputStream = new BufferedOutputStream(new FileOutputStream(screenShot), STREAM_BUFFER_SIZE);
            outputStream.write(bos.toByteArray());
            outputStream.close();
        } catch (IOException e) {
            // The IOException is only logged, so callers get no signal that saving failed.
            Log.e(TAG, e.toString(), e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, e.toString(), e);
                }
            }
        }
    }

    /**
     * Copies a width x height region of bm, using the display size from the constructor rather
     * than bm's own size, through the scale matrix with filtering off. bm is recycled, so callers
     * must not use it after this call.
     */
    public Bitmap getResizedBitmap(Bitmap bm, float scaleWidth, float scaleHeight) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        bm.recycle();

        return resizedBitmap;
    }

}
