/*
 * Shows one program per row as its start time next to a line of text. That line is built by
 * programTodayFormat from an HTML template and length limits read from resources.
 */
package com.zalrerix.androidapp.tvprogram.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.model.Program;
import com.zalrerix.androidapp.tvprogram.ProgramTextFormatter;
import com.zalrerix.androidapp.tvprogram.TVProgramItemViewsHolder;

import java.util.List;

public class ProgramTodayAdapter extends ProgramAdapter {

	public ProgramTodayAdapter(Activity activity, List<Program> programs) {
		super(activity, programs);
		Resources resources = activity.getResources();
		String htmlTemplate = resources
				.getString(R.string.tv_program_today_html_template);
		int titleLength = resources
				.getInteger(R.integer.tv_program_today_title_length);
		int genreLength = resources
				.getInteger(R.integer.tv_program_today_genre_length);
		this.htmlCodeForFirstElementInItemCreaterText = new ProgramTextFormatter(
				htmlTemplate, titleLength, genreLength);
		this.itemLayoutID = R.layout.tv_program_item_today;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TVProgramItemViewsHolder holderTVProgram;
		if (convertView == null) {
			LayoutInflater li = activity.getLayoutInflater();
			convertView = li.inflate(itemLayoutID, parent, false);
			holderTVProgram = new TVProgramItemViewsHolder();
			holderTVProgram.time = (TextView) convertView
					.findViewById(R.id.tv_program_item_time);
			// The holder's genre slot holds the row's main text view here, and it receives the
			// whole formatted line, not just the genre.
			holderTVProgram.genre = (TextView) convertView
					.findViewById(R.id.tv_program_item_base);
			convertView.setTag(holderTVProgram);
		} else {
			holderTVProgram = (TVProgramItemViewsHolder) convertView.getTag();
		}
		Program program = programs.get(position);
		// The start time is the "HH:mm" text set by ProgramHandler, or "00:00" when the backend
		// date could not be parsed.
		holderTVProgram.time.setText(program.getStartTime());
		// The formatter returns HTML, which Html.fromHtml turns into styled text before it is
		// shown.
		holderTVProgram.genre.setText(Html
				.fromHtml(htmlCodeForFirstElementInItemCreaterText
						.programTodayFormat(program)));
		return convertView;
	}

}
