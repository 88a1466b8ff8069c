// Stand-in for the ad SDK's base ad view (the SDK is not on Maven Central). It serves no ads:
// every load reports adLoadingFailed to its handler, so the view stays empty.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;

public class SASAdView extends FrameLayout {

    private static final String TAG = "SASAdView";

    private static boolean loggingEnabled = false;

    /**
     * Receives the result of a loadAd call.
     */
    public interface AdResponseHandler {
        void adLoadingCompleted(SASAdElement adElement);

        void adLoadingFailed(Exception e);
    }

    public SASAdView(Context context) {
        super(context);
    }

    public SASAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns on the log line written for each load.
     */
    public static void enableLogging() {
        loggingEnabled = true;
    }

    /**
     * Loads nothing; there is no ad service in this build.
     */
    public void loadAd(int siteId, String pageId, int formatId, boolean master) {
        // With no handler, this form reports its failure to no one; the SDK would load an ad and
        // show it in the view.
        loadAd(siteId, pageId, formatId, master, "", null);
    }

    /**
     * Loads nothing; reports adLoadingFailed to the handler, if any, before returning.
     */
    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, AdResponseHandler handler) {
        Exception failure = new Exception("no ad service in this build (site " + siteId + ", page " + pageId + ", format " + formatId + ")");
        if (loggingEnabled) {
            Log.i(TAG, failure.getMessage());
        }
        if (handler != null) {
            handler.adLoadingFailed(failure);
        }
    }

    /**
     * The loader view would be shown while an ad loads; as nothing loads it is not shown.
     */
    public void setLoaderView(View loaderView) {
    }

    /**
     * Nothing to release.
     */
    public void onDestroy() {
    }
}
