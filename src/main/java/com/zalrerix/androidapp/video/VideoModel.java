/*
 * Holds one video entry as plain strings, with a setter for every field and getters for the ones
 * that are shown. getDailyMotionUrl is the only derived value, and it is built from the id.
 */
package com.zalrerix.androidapp.video;

/**
 * One video of a list, filled field by field by JSONtoModuleParser.
 */
public class VideoModel {

	/** The player page of a video is this URL followed by its Dailymotion id. */
	private static final String DAILYMOTION_URL = "http://www.dailymotion.com/embed/video/";

	private String title;

	private String categorie;

	private String thumbnail;

	private String embedcode;

	private String dailyMotionId;

	private String source;

	private String createdAt;

	/**
	 * Set on its own, separately from createdAt; this class does not convert one into the other.
	 */
	private String dateForShowing;

	/**
	 * Kept as text exactly as given to the setter; no number is parsed here.
	 */
	private String score;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCategorie(String categorie) {
		this.categorie = categorie;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setEmbedcode(String embedcode) {
		this.embedcode = embedcode;
	}

	/**
	 * Any string is accepted; whether the id is usable is decided only when getDailyMotionUrl is
	 * called.
	 */
	public void setdailyMotionId(String dailyMotionId) {
		this.dailyMotionId = dailyMotionId;
	}

	/**
	 * @return the URL of the Dailymotion player for this video, or null when the video has no
	 *         Dailymotion id (unset, empty, or the text "null" that a JSON null gives)
	 */
	public String getDailyMotionUrl() {
		if (dailyMotionId == null || dailyMotionId.length() == 0 || dailyMotionId.equals("null")) {
			return null;
		}
		// The id is appended as it is, with no encoding. For example, the id x7abc gives
		// DAILYMOTION_URL followed by x7abc.
		return DAILYMOTION_URL + dailyMotionId;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getDateForShowing() {
		return dateForShowing;
	}

	public void setDateForShowing(String dateForShowing) {
		this.dateForShowing = dateForShowing;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
