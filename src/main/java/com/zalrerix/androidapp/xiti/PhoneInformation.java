/*
 * Collects device facts into a map keyed by hit parameter names: locale, model, OS release, Wi-Fi
 * state, app version and device id. Each lookup runs in its own try block, so a failure only
 * leaves that one key out. Text values are lowercased and stripped of spaces. getValues hands out
 * a read-only view of the map for URL building.
 */
package com.zalrerix.androidapp.xiti;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class PhoneInformation {

	public static final String CONNECTION_TYPE = "cn";
	public static final String CLIENT_ID = "idclient";
	public static final String MODEL = "mdl";
	public static final String OS = "os";
	public static final String LANG = "lng";
	public static final String ORIENTATION = "x1";
	
	private static final String LOG_TAG = "AWLXITI";

	private static final String MODEL_GT_P1000 = "gt-p1000";
	private static final String MODEL_SAMSUNG_GT_P1000 = "samsung_gt_p1000_ver1";
	
	/**
	 * A HashMap has no fixed key order, so the order of parameters in built URLs is not fixed
	 * either.
	 */
	private Map<String, String> values = new HashMap<String, String>();

	public PhoneInformation(Context context) {

		//
		//country
		//
		try {
			// For example, the locale en_US is stored as "en_us".
			values.put(LANG, removeSpaces(Locale.getDefault().toString()));
		} catch (Throwable t) {
			Log.d(LOG_TAG, "PhoneInformation() Unable to get Locale");
		}		

		//
		//model
		//
		try {
			String model = removeSpaces(Build.MODEL);
			// patch for Samsung device
			if (MODEL_GT_P1000.equals(model)) {
				// The comparison happens after lowercasing, so a model reported as "GT-P1000"
				// matches the constant.
				model = MODEL_SAMSUNG_GT_P1000;
			}

			values.put(MODEL, model);
		} catch (Throwable t) {
			Log.d(LOG_TAG, "PhoneInformation() Unable to get Model");
		}

		// "[" "android" "]-[" Build.VERSION.RELEASE "]"
		try {
			// For example, release 4.0.3 gives "[android]-[4.0.3]".
			values.put(OS, removeSpaces("[android]-[" + Build.VERSION.RELEASE + "]"));
		} catch (Throwable t) {
			Log.d(LOG_TAG, "PhoneInformation() Unable to get os version");
		}

		try {
			WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// This only checks whether Wi-Fi is switched on, not which network is in use. Any
			// other state is recorded as "gsm".
			if (wifiMgr.isWifiEnabled()) {
				values.put(CONNECTION_TYPE, "wifi");
			}
			else {
				values.put(CONNECTION_TYPE, "gsm");
			}
		} catch (Throwable t) {
			Log.d(LOG_TAG, "PhoneInformation() Unable to get wifi state");
		}

		try {
			PackageInfo pkgInfo = context.getPackageManager()
			.getPackageInfo(context.getPackageName(), 0);
			// For example, versionName "1.2 Beta" becomes "[1.2beta]".
			values.put("apvr", "[" + removeSpaces(pkgInfo.versionName) + "]"); // NO_I18N
		} catch (Throwable t) {
			Log.d(LOG_TAG, "PhoneInformation() Unable to get application version");
		}

		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any failure, including a missing permission, is caught and leaves the key out. A
			// null id is stored as null, and null values are skipped when URLs are built.
			values.put(CLIENT_ID, removeSpaces(tm.getDeviceId()));
		} catch (Throwable t) {
			Log.d(LOG_TAG, "PhoneInformation() Unable to get client id");
		}
		
	}

	public Map<String, String> getValues() {
		// This is a read-only view over the live map, not a copy.
		return Collections.unmodifiableMap(values);
	}                

	/**
	 * Removes all spaces from a string and lowercases it.
	 *
	 * @param in a string containing spaces.
	 * @return the lowercased input string without any space.
	 */
	private String removeSpaces(String in) {
		// Null and "" come back unchanged. Any other value is split on the space character only,
		// rejoined and lowercased, so "Nexus One" becomes "nexusone" and a string of spaces
		// becomes "".
		String res = in;
		if(res == null) {
			res = null;
		}
		else if("".equals(res)) {
			//process empty string
		}
		else {
			final StringTokenizer st = new StringTokenizer(res, " ", false);
			StringBuffer t = new StringBuffer();
			while(st.hasMoreElements()) {
				Object o = st.nextElement();
				t.append(o.toString());
			}
			res = t.toString();
			res = res.toLowerCase();
		}
		return res;
	}        

}
