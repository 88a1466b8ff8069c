/*
 * Shows one program per row, with a formatted title, a genre line and a channel logo. The logo
 * drawable is found by a name built from a prefix read from resources and the program's channel
 * id. Child views are looked up once per inflated row and kept in a TVProgramItemViewsHolder
 * stored as the row's tag.
 */
package com.zalrerix.androidapp.tvprogram.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.model.Program;
import com.zalrerix.androidapp.tvprogram.ProgramTextFormatter;
import com.zalrerix.androidapp.tvprogram.TVProgramItemViewsHolder;
import com.zalrerix.androidapp.widget.EllipsizingTextView;

import java.util.List;

public class ProgramNowAdapter extends ProgramAdapter {

	/**
	 * Read from a string resource in the constructor and joined with each program's channel id to
	 * name the logo drawable.
	 */
	private final String CHANNEL_FILE_NAME_PREFIX;

	public ProgramNowAdapter(Activity activity, List<Program> programs) {
		super(activity, programs);
		Resources resources = activity.getResources();
		this.CHANNEL_FILE_NAME_PREFIX = resources
				.getString(R.string.tv_program_channel_file_name_prefix);
		String htmlTemplate = resources
				.getString(R.string.tv_program_now_html_template);
		int titleLength = resources
				.getInteger(R.integer.tv_program_now_title_length);
		int genreLength = resources
				.getInteger(R.integer.tv_program_now_genre_length);
		this.htmlCodeForFirstElementInItemCreaterText = new ProgramTextFormatter(
				htmlTemplate, titleLength, genreLength);
		this.itemLayoutID = R.layout.tv_program_item_now;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TVProgramItemViewsHolder holderTVProgram;
		// findViewById runs only for newly inflated rows; recycled rows get their holder back from
		// the tag.
		if (convertView == null) {
			LayoutInflater li = activity.getLayoutInflater();
			convertView = li.inflate(itemLayoutID, parent, false);
			holderTVProgram = new TVProgramItemViewsHolder();
			holderTVProgram.title = (EllipsizingTextView) convertView
					.findViewById(R.id.tv_program_item_base);
			holderTVProgram.title.setMaxLines(2);
			holderTVProgram.genre = (TextView) convertView
					.findViewById(R.id.tv_program_item_genre);
			holderTVProgram.channelImageView = (ImageView) convertView
					.findViewById(R.id.tv_program_item_chanel_img);
			convertView.setTag(holderTVProgram);
		} else {
			holderTVProgram = (TVProgramItemViewsHolder) convertView.getTag();
		}
		// Each row shows exactly one program, so the position is the list index.
		Program program = programs.get(position);
		// 1. Text
		holderTVProgram.title.setText(Html
				.fromHtml(htmlCodeForFirstElementInItemCreaterText
						.programNowFormat(program)));
		holderTVProgram.genre
				.setText((Html
						.fromHtml(htmlCodeForFirstElementInItemCreaterText
								.getGenre(program))));
		// 2. Image
		Resources resources = activity.getResources();
		// The drawable is found by its name, made of the prefix and the channel id. getIdentifier
		// returns 0 when no drawable of that name exists in the package, and the row shows no logo.
		int imageIdentifier = resources.getIdentifier(CHANNEL_FILE_NAME_PREFIX
				+ program.getChanelID(), "drawable",
				"com.zalrerix.androidapp");
		// Setting null when no drawable matches also clears the logo a recycled row showed for its
		// previous program.
		holderTVProgram.channelImageView.setImageDrawable(imageIdentifier == 0 ? null
				: resources.getDrawable(imageIdentifier));
		return convertView;
	}

}
