/*
 * Click listener that finishes the activity passed to its constructor whenever a view it is
 * attached to is clicked.
 */
package com.zalrerix.androidapp.utils;

import android.app.Activity;
import android.view.View;

public class CloseActivityListener implements View.OnClickListener {
	private Activity activityToClose;

	public CloseActivityListener(Activity activityToClose) {
		super();
		this.activityToClose = activityToClose;
	}

	@Override
	public void onClick(View v) {
		activityToClose.finish();
	}

}
