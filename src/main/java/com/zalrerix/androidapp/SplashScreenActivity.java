/*
 * Shows the splash logo while an interstitial ad loads, then opens the general news section. A
 * first timer runs for splash_screen_timeout seconds. If the ad has loaded by then, the logo is
 * hidden, the ad is shown, and a second timer of splash_screen_ad_timeout seconds opens the
 * section; otherwise the section opens at once. The activity finishes after starting the section,
 * and onDestroy cancels both timers and releases the ad view.
 */
package com.zalrerix.androidapp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.section.ActualitySectionActivity;
import com.zalrerix.androidapp.section.SectionConstants;
import com.zalrerix.androidapp.xiti.XitiTag;

public class SplashScreenActivity extends Activity {

	private static final String TAG = LogUtils.getLogTag(SplashScreenActivity.class);
	
	
	private static final String RUN_WALL_ACTIVITY_ON_CLOSE_ACTUALITY_ACTIVITY = "runWallActivity";
	private static final String SHOW_COVERTURE = "showCoverture";
	private SASInterstitialView interstitialBannerView;
	/**
	 * Set only by the load callback and read once when the first timer fires, so an ad that
	 * arrives later is never shown.
	 */
	private Boolean isAdLoaded = false;
	/** Runs the splash timers; they are removed in onDestroy so a closed splash opens nothing. */
	private final Handler handler = new Handler();
	
	@Override
	protected void onDestroy() {
		if(interstitialBannerView != null)
			interstitialBannerView.onDestroy();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash_screen);
        XitiTag.init(this, R.string.xiti_subdomain, R.string.xiti_site_id, R.string.xiti_subsite_id);
        
    	final ImageView splashImage = (ImageView) findViewById(R.id.splashScreenLogoImage);
        
		// Built once and reused by whichever timer path starts the section; it carries the
		// section's string resource id and two flags for the target screen.
		final Intent intent = new Intent(this, ActualitySectionActivity.class);
		intent.putExtra(SectionConstants.SECTION_URL, R.string.actu_generale);
		intent.putExtra(RUN_WALL_ACTIVITY_ON_CLOSE_ACTUALITY_ACTIVITY, true);
		intent.putExtra(SHOW_COVERTURE, true);
        
		// Loading starts before the first timer is posted, so the ad has the whole splash delay to
		// arrive.
		showAd();
	        // For example, with splash_screen_timeout 3 and splash_screen_ad_timeout 5, a loaded
	        // ad gives 3 s of logo then 5 s of ad; without one, the section opens after 3 s.
	        handler.postDelayed(new Runnable() {
	          public void run() {
	    			if(isAdLoaded){
	    				splashImage.setVisibility(View.GONE);
	    				interstitialBannerView.setVisibility(View.VISIBLE);
	    		        handler.postDelayed(new Runnable() {
	    		          public void run() {
	    						startActivity(intent);
	    						finish();
	    		          }
	    		        }, getResources().getInteger(R.integer.splash_screen_ad_timeout) * 1000);
	    			}
	    			else{
	    				startActivity(intent);
	    				finish();
	    			}
	    		          
	          }
	        }, getResources().getInteger(R.integer.splash_screen_timeout) * 1000);
	}
	
	private void showAd(){
		// Added to fill the splash layout; the first timer later hides the logo and makes this
		// view visible.
		interstitialBannerView = new SASInterstitialView(this);
	      /************** Ad Loading ******************/
	     FrameLayout splashScreenLayout = (FrameLayout) findViewById(R.id.splashScreenLayout);
	     splashScreenLayout.addView(interstitialBannerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER));

	     SASAdView.AdResponseHandler interstitialResponseHandler = new SASAdView.AdResponseHandler() {
	            public void adLoadingCompleted(SASAdElement adElement) {
	            	isAdLoaded = true;
	            	Log.i(TAG, "Interstitial loading completed");
	            }

				// A failed load leaves isAdLoaded false, so the section opens as soon as the first
				// timer fires.
				public void adLoadingFailed(Exception e) {
					Log.i(TAG, "Interstitial loading failed: " +  e.getMessage());
				}
	        };

	      // load the Interstitial
	     Resources resources = getResources();
	      // The site, page and format ids are read from app resources.
	      interstitialBannerView.loadAd(resources.getInteger(R.integer.sas_site_id),
	    		  resources.getString(R.string.sas_interstitial_page_id),
	    		  resources.getInteger(R.integer.sas_interstitial_format_id),
	                                    true,
	                                    "",
	                                    interstitialResponseHandler);
	}
	
}
