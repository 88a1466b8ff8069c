/*
 * Writes the current date into a TextView, using a pattern read from resources.
 */
package com.zalrerix.androidapp.utils;

import android.content.res.Resources;
import android.widget.TextView;

import com.zalrerix.androidapp.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shared function for showing the current date in the UI, formatted by the
 * title date template.
 */
public class TitleDate {
	Resources resources;

	public TitleDate(Resources resources) {
		this.resources = resources;
	}

	public void setDate(TextView view) {
		// The pattern and the formatter are rebuilt on every call, so each call uses the current
		// date and the default locale at that moment.
		String template = resources.getString(R.string.title_date_template);
		DateFormat formatter = new SimpleDateFormat(template);
		Date date = new Date();
		String formattedDate = formatter.format(date);
		view.setText(formattedDate);
	}
}
