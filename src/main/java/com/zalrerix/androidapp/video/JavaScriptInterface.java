/*
 * Object exposed to page JavaScript: it can show short toasts and passes messages to a
 * JavaScriptCallback.
 */
package com.zalrerix.androidapp.video;

import android.content.Context;
import android.widget.Toast;

public class JavaScriptInterface {

	private Context context;
	private JavaScriptCallback callback;

	/** Instantiate the interface and set the context */
	JavaScriptInterface(Context context, JavaScriptCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	// Help function (test) for JS integration
	/** Show a toast from the web page */
	public void showToast(String toast) {
		Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Message handler, connected with JavaScript
	 */
	public void handleMessage(String message) {

		// Passes the message on unchanged; the callback decides which messages matter.
		callback.handleMessage(message);

	}
}
