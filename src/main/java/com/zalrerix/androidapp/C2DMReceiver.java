/*
 * Handles incoming push messages: when a message carries both a text and a nonzero article id, it
 * posts a system notification that opens the article detail screen for that id. Messages missing
 * either field are only logged.
 */
package com.zalrerix.androidapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalrerix.androidapp.articleDetail.ArticleDetailActivity;
import com.dranelor.centralpush.C2DMVsReceiver;
import com.dranelor.centralpush.utils.Utils;

/**
 * Receives push messages and turns them into notifications that open the
 * related article.
 */
public class C2DMReceiver extends C2DMVsReceiver {

	public static final String NOTIFICATION = "notification";

	private final static String TAG = "C2DMReceiver";

	public C2DMReceiver() {
		super("push.sender@mail.example");
	}

	@Override
	public void onError(Context context, String errorId) {
	}

	@Override
	public void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();

		Log.d(TAG, "On Message received !");

		// A null extras bundle is ignored silently; a notification needs both the content and
		// article_id keys.
		if (extras != null) {
			if (extras.containsKey("content")) {
				String content = (String) extras.get("content");

				if (extras.containsKey("article_id")) {
					// Long.parseLong throws NumberFormatException when the extra is absent, not a
					// String, or not numeric, so such a message ends onMessage with that
					// exception.
					long article_id = Long.parseLong(extras
							.getString("article_id"));

					if (content != null && article_id != 0) {
						Intent notifyIntent = new Intent(
								getApplicationContext(),
								ArticleDetailActivity.class);

						notifyIntent.putExtra("article_url", article_id);
						notifyIntent.putExtra(NOTIFICATION, true);

						// NO_HISTORY keeps the opened article off the back stack once the user
						// leaves it, and REORDER_TO_FRONT brings an existing detail instance
						// forward instead of starting another.
						notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
								| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

						// The shared notification helper receives the message text, the app's
						// visible label, the small icon and the intent to launch.
						Utils.generateNotification(context,
								content, context
										.getApplicationInfo().loadLabel(context.getPackageManager()).toString(),
								R.drawable.logo_notif, notifyIntent);
					}
				} else {
					Log.d(TAG, "No article id");
				}

			} else {
				Log.d(TAG, "No content");
			}
		}
	}
}
