/*
 * Opens the library's private SharedPreferences file, named by Constants.PREF_NAME, for the given
 * context.
 */
package com.dranelor.centralpush.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {

	public static SharedPreferences get(Context context) {
		return context.getSharedPreferences(Constants.PREF_NAME,Context.MODE_PRIVATE);
	}
}
