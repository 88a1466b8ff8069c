/*
 * A TextView that sets its own content when it is built: every constructor calls initView, which
 * hands the view to TitleDate.
 */
package com.zalrerix.androidapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalrerix.androidapp.utils.TitleDate;

public class TodayDateTextView extends TextView {

	public TodayDateTextView(Context context) {
		super(context);
		initView();
	}
	
	public TodayDateTextView(Context context,AttributeSet set) {
		super(context, set);
		initView();
	}
	
	public TodayDateTextView(Context context,AttributeSet set, int defStyle) {
		super(context, set,defStyle);
		initView();
	}
	
	/**
	 * This method is public, so it can run again after construction. Each call builds a new
	 * TitleDate from the view's resources and passes this view to setDate.
	 */
	public void initView() {
		TitleDate titleDate = new TitleDate(getResources());
		titleDate.setDate(this);
	}

}
