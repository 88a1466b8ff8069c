package com.zalrerix.androidapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zalrerix.androidapp.utils.AssetsProvider;

/**
 * Shows the bundled legal notice as HTML, with a close button that finishes the activity.
 */
public class LegalMentionActivity extends Activity {
	private static final String TEXT_FILE_NAME = "legal_mention.html";
	
	WebView webView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.legal_mention);
		
		webView = (WebView)findViewById(R.id.legal_mention_content);
		AssetsProvider assetsProvider = new AssetsProvider(this);
		// The HTML is passed inline with no base URL, so relative links or images in the file have
		// nothing to resolve against. Unlike loadData, this takes the text as it is, so accented
		// letters, '%' and '#' need no URL encoding.
		webView.loadDataWithBaseURL(null, assetsProvider.getAsString(TEXT_FILE_NAME), "text/html", "utf-8", null);
		
		ImageView closeLegalMention = (ImageView) findViewById(R.id.legalis_close_button);
		closeLegalMention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
