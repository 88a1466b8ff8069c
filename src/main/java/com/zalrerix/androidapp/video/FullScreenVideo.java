/*
 * Plays one video inside a WebView by filling an HTML player template with the embed code from the
 * launching intent. Page JavaScript reports back through an object registered as "Android", which
 * forwards to handleMessage. An "apiReady" message closes the loading dialog. Lifecycle callbacks
 * send playMovie and pauseMovie calls to the page, and they also call the WebView's own onPause
 * and onResume through reflection. With no network, a toast is shown and the activity closes after
 * RETURN_TIMEOUT.
 */
package com.zalrerix.androidapp.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.utils.ConnectionAvailableChecker;
import com.zalrerix.androidapp.utils.FinishActivityRunnable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FullScreenVideo extends Activity implements JavaScriptCallback {

	/**
	 * Delay in milliseconds before the activity finishes after the no-network toast, so the
	 * message stays visible.
	 */
	private static final int RETURN_TIMEOUT = 2000;

	private static final String TAG = LogUtils.getLogTag(FullScreenVideo.class);

	private WebView webView;

	private ProgressDialog dialog;

	/**
	 * Set to false after the first onResume, so playMovie is only sent when returning to the
	 * screen and not before the page has loaded.
	 */
	private boolean firstResume = true;

	public static final String CODEPAGE = "utf-8";
	public static final String BASE_URL = "https://www.ooyala.com/playerScripting-demo.html";
	public static final String CONTENT_FORMAT = "text/html";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_window_full_screen);

		// Indeterminate loading dialog that stays up until the page sends "apiReady", or until the
		// user presses back.
		dialog = ProgressDialog.show(FullScreenVideo.this, "",
				getString(R.string.loading_in_progress), true);
		dialog.setCancelable(true);

		String embedCode = getIntent().getStringExtra(VideoActivity.EMBED_CODE);
		
		
		webView = (WebView) findViewById(R.id.video_webview_window_fullscrn);

		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setPluginsEnabled(true);

		// handleMessage on the page's "Android" object ends in this activity's handleMessage,
		// which is how the dialog learns that the player is ready.
		webView.addJavascriptInterface(new JavaScriptInterface(this, this),
				"Android");

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				Log.d(TAG, String.format("onLoadResource(url=%s)", url));
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d(TAG, String.format("onPageFinished(url=%s)", url));
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d(TAG, String.format("onPageStarted(url=%s)", url));
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, String.format("shouldOverrideUrlLoading(url=%s)", url));
				boolean shouldOverride = false;
				
				Uri parsedUrl = Uri.parse(url);
				// Any link whose host is not the fixed player host goes to an external viewer. A
				// URI with no host returns null here, so it also goes to the chooser.
				if (!"www.ooyala.com".equals(parsedUrl.getHost())) {
					
					Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(parsedUrl, CONTENT_FORMAT);
					startActivity(Intent.createChooser(intent, ""));
					
					// Returning true stops the WebView from loading the link itself. Links on the
					// player host return false and load in place.
					shouldOverride = true;
				}
				return shouldOverride;
			}
			
		});

		showVideoInWebView(embedCode);
	}

	/**
	 * Function get webview and load embedCode, witch we get from backend
	 * 
	 * @param embedCode
	 *            {@link String} - video embed code
	 */
	private void showVideoInWebView(String embedCode) {

		// Network availability is checked only once, before loading. Losing the connection later
		// is not noticed here.
		if (ConnectionAvailableChecker.isNetworkAvailable(this)) {

			PlayerCodeProvider provider = new PlayerCodeProvider(this);
			// Landscape dimensions are always used, whatever the current orientation.
			String width = getString(R.string.video_player_landscape_width);
			String height = getString(R.string.video_player_landscape_height);
			String content = provider.getHtmlCode(width, height, embedCode);

			Log.d(TAG, content);

			// A base URL is given so that relative references in the generated HTML resolve
			// against the player host rather than failing as local data.
			webView.loadDataWithBaseURL(BASE_URL, content, CONTENT_FORMAT,
					CODEPAGE, "https://www.ooyala.com/");

		} else {

			Toast.makeText(this, getString(R.string.no_internet_error),
					Toast.LENGTH_LONG).show();
			Handler handler = new Handler();
			handler.postDelayed(new FinishActivityRunnable(this),
					RETURN_TIMEOUT);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pauses the WebView's plugin content before it is freed and destroyed.
		pauseFlash();

		webView.freeMemory();

		if (null != dialog && dialog.isShowing()) {

			dialog.dismiss();
			dialog = null;
		}

		webView.destroy();
		System.gc();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes page playback only on returns to the screen. resumeFlash still runs every time.
		if (!firstResume)
			webView.loadUrl("javascript:playMovie()");
		firstResume = false;
		resumeFlash();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Asks the page script to pause. This has an effect only if the template defines
		// pauseMovie.
		webView.loadUrl("javascript:pauseMovie()");

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		Log.d(TAG, "orientation changed");

		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Function for stoping the flash animation
	 */
	private void pauseFlash() {

		// TODO check if use of reflexion is ok

		Class wv = webView.getClass();

		try {
			// getMethod finds only public methods; if none is found, the error is logged and the
			// activity carries on without pausing the WebView.
			Method onPause = wv.getMethod("onPause");
			onPause.invoke(webView);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "Faild to find onPause method", e);
		} catch (IllegalAccessException e) {
			Log.e(TAG, "Faild to use onPause method", e);
		} catch (InvocationTargetException e) {
			Log.e(TAG, "Faild to use onPause method", e);
		}
		Log.d(TAG, "using reflexion in onPause is OK");

	}

	/**
	 * Function for starting the flash animation
	 */
	private void resumeFlash() {

		// TODO check if use of reflexion is ok

		Class wv = webView.getClass();

		try {
			// Looks up and invokes the WebView's public onResume in the same way as pauseFlash;
			// all failures are logged and ignored.
			Method onResume = wv.getMethod("onResume");
			onResume.invoke(webView);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "Faild to find onPause method", e);
		} catch (IllegalAccessException e) {
			Log.e(TAG, "Faild to use onPause method", e);
		} catch (InvocationTargetException e) {
			Log.e(TAG, "Faild to use onPause method", e);
		}
		Log.d(TAG, "using reflexion in onResume is OK");

	}


	@Override
	public void handleMessage(String message) {

		// The match ignores case, so "APIREADY" also closes the dialog. Any other message is
		// ignored.
		if ("apiReady".equalsIgnoreCase(message))

			if (null != dialog && dialog.isShowing()) {

				dialog.dismiss();
				dialog = null;
			}
	}

	/**
	 * while waiting for webview to clode javascript we want to finish the
	 * activity if user press back while loading the webview
	 */
	@Override
	public void onBackPressed() {

		Log.d(TAG, "onBack pressed");

		// Back always runs the default handling; a dialog that is still showing is dismissed
		// first, so backing out during loading closes both.
		if (null != dialog && dialog.isShowing()) {

			dialog.dismiss();
			super.onBackPressed();

		} else {

			super.onBackPressed();

		}

	}

}
