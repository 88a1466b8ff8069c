/*
 * Turns a JSON array of video objects into VideoModel instances. The field keys and both date
 * patterns come from resources. Each created-at string is parsed with one pattern and reformatted
 * with the other to give the display date. An item that fails to read is logged and skipped, and
 * the remaining items are still parsed.
 */
package com.zalrerix.androidapp.video;

import android.content.res.Resources;
import android.util.Log;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.backend.LogUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONtoModuleParser {

	private static final String TAG = LogUtils.getLogTag(JSONtoModuleParser.class);

	/**
	 * Static, so each new parser overwrites the patterns for every instance; the formatter fields
	 * below keep the patterns they were built with.
	 */
	private static String START_DATE_PARSE_FORMAT = null;

	private static String SHOW_DATE_FORMAT = null;

	private Resources resources;

	private DateFormat formatterShow;

	private DateFormat formatter;

	public JSONtoModuleParser(Resources resources) {
		this.resources = resources;

		START_DATE_PARSE_FORMAT = resources
				.getString(R.string.video_date_parse_format);
		SHOW_DATE_FORMAT = resources
				.getString(R.string.video_date_show_format);

		formatterShow = new SimpleDateFormat(SHOW_DATE_FORMAT);
		formatter = new SimpleDateFormat(START_DATE_PARSE_FORMAT);
	}

	/**
	 * Returns an empty list for a null or empty array. It never returns null.
	 */
	public List<VideoModel> parseToVideoModuleList(JSONArray jArray) {
		List<VideoModel> videoModels = new ArrayList<VideoModel>();

		// A list that is not a JSON array (null) gives no videos.
		for (int i = 0; jArray != null && i < jArray.length(); i++) {
			VideoModel videoModel = new VideoModel();

			JSONObject jItem;

			try {

				jItem = jArray.getJSONObject(i);

				Log.d(TAG, "Fill video Title: "+jItem.getString(resources
						.getString(R.string.video_json_parse_title)));
				
				// getString throws JSONException when a key is missing, which abandons this item
				// before it is added.
				videoModel.setTitle(jItem.getString(resources
						.getString(R.string.video_json_parse_title)));

				videoModel.setCategorie(jItem.getString(resources
						.getString(R.string.video_json_parse_categorie)));

				videoModel.setThumbnail(jItem.getString(resources
						.getString(R.string.video_json_parse_thumbnail)));

				videoModel.setEmbedcode(jItem.getString(resources
						.getString(R.string.video_json_parse_embecode)));

				videoModel
						.setdailyMotionId(jItem.getString(resources
								.getString(R.string.video_json_parse_dailymotion_id)));

				videoModel.setSource(jItem.getString(resources
						.getString(R.string.video_json_parse_source)));

				String createdAtDate = jItem.getString(resources
						.getString(R.string.video_json_parse_createdAt));
				videoModel.setCreatedAt(createdAtDate);

				// A created-at value that does not parse still keeps the item, with a null display
				// date.
				videoModel.setDateForShowing(dateCreatedAtToShowingDate(createdAtDate));

				videoModel.setScore(jItem.getString(resources
						.getString(R.string.video_json_parse_score)));

				// An item is added only after every field is read, so models in the list are never
				// partly filled from a failed item. For example, if the second of three objects
				// lacks the score key, two models are returned.
				videoModels.add(videoModel);

			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
			}

			catch (Exception e) {
				Log.e(TAG, e.toString(), e);
				
			}

		}

		return videoModels;
	}

	private String dateCreatedAtToShowingDate(String string) {
		 
		
		Date date = null;
		try {
			date = formatter.parse(string);
		} catch (ParseException e) {
			Log.e("XXX DATE parse", e.toString(), e);
		}

		// Returns null when parsing failed, instead of a formatted string.
		return date == null ? null : formatterShow.format(date);
	}

}
