/*
 * Shows the program list two programs per row: row p binds the programs at indices 2p and 2p+1.
 * The first program of a pair gets a downloaded photo, a channel logo and formatted title and
 * genre. The second gets only title and genre text. Looked-up child views are kept in a
 * TVProgramItemViewsHolder, stored as the row's tag.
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
import com.zalrerix.androidapp.widget.DownloadableImageView;
import com.zalrerix.androidapp.widget.EllipsizingTextView;

import java.util.List;

public class ProgramEveningAdapter extends ProgramAdapter {

	/**
	 * Joined with a program's channel id to form the drawable name of its logo, which getView then
	 * looks up by name.
	 */
	private final static String CHANNEL_FILE_NAME_PREFIX = "channel";
	/** Factor to scale down downloaded images. */
	private final static float SCALE_FACTOR = 0.5f;

	/**
	 * Built from the same template and lengths as the first formatter, but used only for the
	 * second program of each row.
	 */
	private ProgramTextFormatter htmlCodeForSecondElementInItemCreaterText;
	/** URL for backend with base part. */
	private final String url;

	public ProgramEveningAdapter(Activity activity, List<Program> programs) {
		super(activity, programs);
		Resources resources = activity.getResources();
		String htmlTemplate = resources
				.getString(R.string.tv_program_evening_html_template);
		int titleLength = resources
				.getInteger(R.integer.tv_program_evening_title_length);
		int genreLength = resources
				.getInteger(R.integer.tv_program_evening_genre_length);
		this.htmlCodeForFirstElementInItemCreaterText = new ProgramTextFormatter(
				htmlTemplate, titleLength, genreLength);
		this.htmlCodeForSecondElementInItemCreaterText = new ProgramTextFormatter(
				htmlTemplate, titleLength, genreLength);
		this.itemLayoutID = R.layout.tv_program_item_evening;
		// getView prepends this address to each program's photo link to form the image URL.
		url = resources.getString(R.string.tv_program_backend_url);
	}

	@Override
	public int getCount() {
		// Two programs share one row, rounding up: 5 programs give (5+1)/2 = 3 rows, the last
		// holding only index 4, and an empty list gives 0 rows.
		return (programs.size() + 1) / 2;
	}

	@Override
	public Object getItem(int position) {
		// Returns the first program of the row's pair, at index 2 * position.
		return programs.get(position * 2);
	}

	@Override
	public long getItemId(int position) {
		// The id is the list index of the row's first program, so row 3 has id 6.
		return position * 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int firstProgramInListPosition = position * 2;
		// On the last row of an odd-sized list this equals programs.size(), which the size check
		// further down handles.
		int secondProgramInListPosition = position * 2 + 1;
		TVProgramItemViewsHolder holderTVProgram;
		// Child views are looked up and configured only when a row is inflated; a recycled row
		// gets them back from its tag instead.
		if (convertView == null) {
			LayoutInflater li = activity.getLayoutInflater();
			convertView = li.inflate(itemLayoutID, parent, false);
			holderTVProgram = new TVProgramItemViewsHolder();
			holderTVProgram.channelImageView = (ImageView) convertView
					.findViewById(R.id.tv_program_item_chanel_img);
			holderTVProgram.imageView = (DownloadableImageView) convertView
					.findViewById(R.id.tv_program_item_image);
			holderTVProgram.imageView.changeBarStyle();
			holderTVProgram.imageView.setScaleFactor(SCALE_FACTOR);
			holderTVProgram.genre = (TextView) convertView
					.findViewById(R.id.tv_program_item_genre_duration);
			holderTVProgram.secondGenre = (TextView) convertView
					.findViewById(R.id.tv_program_second_item_genre);
			holderTVProgram.name = (TextView) convertView
					.findViewById(R.id.tv_program_second_item_base);
			holderTVProgram.title = (EllipsizingTextView) convertView
					.findViewById(R.id.tv_program_item_base);
			holderTVProgram.title.setMaxLines(2);
			convertView.setTag(holderTVProgram);
		} else {
			holderTVProgram = (TVProgramItemViewsHolder) convertView.getTag();
		}
		Program program = programs.get(firstProgramInListPosition);
		// setting image
		if (program.getPhotoLink() != null) {
			// Both branches set the image and its visibility, so a recycled row never keeps the
			// photo state of the program it showed before.
			holderTVProgram.imageView.recycleBitmap();
			holderTVProgram.imageView.setImageUrl(url + program.getPhotoLink());
			holderTVProgram.imageView.setVisibility(View.VISIBLE);
		} else {
			holderTVProgram.imageView.setBlank();
			// GONE rather than INVISIBLE, so a program without a photo leaves no empty space for
			// the image.
			holderTVProgram.imageView.setVisibility(View.GONE);
		}
		// Setting image with channel logo
		Resources resources = activity.getResources();
		String chanelIconId = program.getChanelID();
		if (chanelIconId != null) {
			// The drawable name is the prefix followed by the channel id, looked up by name in
			// this package. Without such a drawable the row shows no logo.
			int imageIdentifier = resources.getIdentifier(
					CHANNEL_FILE_NAME_PREFIX + chanelIconId, "drawable",
					"com.zalrerix.androidapp");
			holderTVProgram.channelImageView.setImageDrawable(imageIdentifier == 0 ? null
					: resources.getDrawable(imageIdentifier));
		} else {
			// Clearing the logo keeps a recycled row from showing the logo of its previous
			// program.
			holderTVProgram.channelImageView.setImageDrawable(null);
		}
		// [1] Item Now
		holderTVProgram.title.setText(Html
				.fromHtml(htmlCodeForFirstElementInItemCreaterText
						.programNowFormat(program)));
		holderTVProgram.genre
				.setText((Html
						.fromHtml(htmlCodeForFirstElementInItemCreaterText
								.getGenre(program))));
		// With no second program, both texts are cleared, because a recycled row may still show
		// another row's second program.
		if (programs.size() <= secondProgramInListPosition) {
			holderTVProgram.name.setText("");
			holderTVProgram.secondGenre.setText("");
		} else {// [2] Item Now
			program = programs.get(secondProgramInListPosition);
			holderTVProgram.name
					.setText(Html
							.fromHtml(htmlCodeForSecondElementInItemCreaterText
									.programNowFormat(program)));
			holderTVProgram.secondGenre.setText((Html
					.fromHtml(htmlCodeForSecondElementInItemCreaterText
							.getGenre(program))));
		}
		return convertView;
	}

}
