/*
 * Runnable that finishes its activity when run; the video screens post it through
 * Handler.postDelayed to close after a delay.
 */
package com.zalrerix.androidapp.utils;

import android.app.Activity;

/**
 * Class implements finishing given activity
 * action. 
 *
 */
public class FinishActivityRunnable implements Runnable {
	private Activity activity;

	public FinishActivityRunnable(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
	}

}
