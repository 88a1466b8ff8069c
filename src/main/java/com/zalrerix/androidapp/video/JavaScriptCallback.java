/*
 * Receives string messages sent from page JavaScript through JavaScriptInterface; FullScreenVideo
 * implements it.
 */
package com.zalrerix.androidapp.video;

public interface JavaScriptCallback {

	/**
	 * @param message
	 *            Message sent from JavaScript
	 */
	void handleMessage(String message);

}
