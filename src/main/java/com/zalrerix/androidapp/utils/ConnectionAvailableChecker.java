/*
 * Asks the platform connectivity service whether an active network exists and is connected, so
 * callers can decide whether to load remote video.
 */
package com.zalrerix.androidapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalrerix.androidapp.backend.LogUtils;

public class ConnectionAvailableChecker {

	private static final String TAG = LogUtils.getLogTag(ConnectionAvailableChecker.class);


	/**
	 * Returns false if there is no active network or if any exception is raised while querying;
	 * the error is only logged and never reaches the caller.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean available = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				available = networkInfo.isConnected();
			}
		} catch (Exception e) {
			Log.e(TAG, "Unable to get network info.", e);
		}
		return available;
	}
}
