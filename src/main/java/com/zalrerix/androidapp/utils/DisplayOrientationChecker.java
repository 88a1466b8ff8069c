/*
 * Reports device orientation for choosing image sizes; every orientation other than landscape,
 * including an undefined one, counts as portrait.
 */
package com.zalrerix.androidapp.utils;

import android.app.Activity;
import android.content.res.Configuration;

/*	
	to display images of proper size, according to the orientation of device
	we need to find out whats the orientation
 */

public class DisplayOrientationChecker {

	public static boolean isPortrait(Activity activity) {
		return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

}
