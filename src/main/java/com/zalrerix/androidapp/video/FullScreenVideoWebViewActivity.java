/*
 * Opens the intent's embed-code extra directly as a URL in a WebView with JavaScript and plugins
 * enabled. VideoChromeClient handles full-screen video: when the page asks to show a custom view,
 * that view replaces the whole layout, and when the view is hidden, the saved root layout comes
 * back. Pause and resume are forwarded to the WebView, and back hides any full-screen view before
 * the activity closes.
 */
package com.zalrerix.androidapp.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zalrerix.androidapp.R;

public class FullScreenVideoWebViewActivity extends Activity {

	private WebView _webView;
	private WebChromeClient _videoChromeClient;
	/**
	 * Original layout root, kept so that it can be restored after full-screen video replaces the
	 * content view.
	 */
	private View _rootView;


	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_video_webview_activity);
		_rootView = findViewById(R.id.full_video_webview_activity_root_layout);
		_webView = (WebView) findViewById(R.id.full_video_webview_activity_webview);
		_videoChromeClient = new VideoChromeClient();
		_webView.setWebChromeClient(_videoChromeClient);
		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.getSettings().setPluginsEnabled(true);
		String embedCode = getIntent().getStringExtra(VideoActivity.EMBED_CODE);
		// The extra is used as a URL, not as embed code to be wrapped in a template.
		_webView.loadUrl(embedCode);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Forwarding pause and resume lets the WebView stop and restart media and scripts along
		// with the activity.
		_webView.onResume();
	}
	
	@Override
	protected void onDestroy() {
		_webView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		_webView.onPause();
	}

	@Override
	public void onBackPressed() {
		if (_videoChromeClient != null) {
			// Safe to call when nothing is in full screen, because onHideCustomView does nothing
			// while no callback is held. The activity still finishes after this.
			_videoChromeClient.onHideCustomView();
		}
		super.onBackPressed();
	}
	
	private class VideoChromeClient extends WebChromeClient {

		private FrameLayout _videoContainerView;
		private WebChromeClient.CustomViewCallback _callback;

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

			// Only FrameLayout views are shown. Any other view is ignored, and its callback is not
			// kept.
			if (view instanceof FrameLayout) {

				_videoContainerView = (FrameLayout) view;
				_callback = callback;
				setContentView(_videoContainerView);
			}
        }

		@Override
		public void onHideCustomView() {
			// The held callback marks whether a custom view is showing, which makes repeated hide
			// calls harmless.
			if (_callback != null) {
				setContentView(_rootView);
				// The focused child is taken out of the container before it is dropped, and only
				// then is the page told the custom view is gone.
				_videoContainerView.removeView(_videoContainerView.getFocusedChild());
				_videoContainerView = null;
				_callback.onCustomViewHidden();
                _callback = null;
			}
		}

	}

}
