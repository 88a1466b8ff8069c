/*
 * Mutable bean for one TV programme. A parser fills it field by field through setters, and
 * setAllFieldsEmpty resets it to a placeholder. compareTo sorts programmes by
 * startDateTimeInMills. The text and millisecond forms of the start time and of the duration are
 * separate fields that nothing here keeps in step.
 */
package com.zalrerix.androidapp.model;

/**
 * One TV programme, filled by the SAX handler of the listings. The natural order is the start
 * time.
 */
public class Program implements Comparable<Program> {

	/** Start time as shown, "HH:mm". */
	private String startTime;

	/**
	 * Absolute start in milliseconds, and the only field the ordering reads.
	 */
	private long startDateTimeInMills;

	private String title;

	private String genre;

	/** Duration "HH:mm:ss", or null when unknown. */
	private String duration;

	/**
	 * Duration in milliseconds, set separately from the text form: "01:30:00" would correspond to
	 * 5400000.
	 */
	private long durationTimeInMills;

	/** Photo path relative to the listings URL, or null when the programme has no photo. */
	private String photoLink;

	private String subtitles;

	private String episode;

	private String season;

	private String text;

	private String chanelID;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public long getStartDateTimeInMills() {
		return startDateTimeInMills;
	}

	public void setStartDateTimeInMills(long startDateTimeInMills) {
		this.startDateTimeInMills = startDateTimeInMills;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public long getDurationTimeInMills() {
		return durationTimeInMills;
	}

	public void setDurationTimeInMills(long durationTimeInMills) {
		this.durationTimeInMills = durationTimeInMills;
	}

	public String getPhotoLink() {
		return photoLink;
	}

	public void setPhotoLink(String photoLink) {
		this.photoLink = photoLink;
	}

	public String getSubtitles() {
		return subtitles;
	}

	public void setSubtitles(String subtitles) {
		this.subtitles = subtitles;
	}

	public String getEpisode() {
		return episode;
	}

	public void setEpisode(String episode) {
		this.episode = episode;
	}

	public String getSeason() {
		return season;
	}

	public void setSeason(String season) {
		this.season = season;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getChanelID() {
		return chanelID;
	}

	public void setChanelID(String chanelID) {
		this.chanelID = chanelID;
	}

	/**
	 * Makes this an empty placeholder: the texts the formatters always read (start time, title,
	 * genre) and the channel become "", the optional ones become null (a null duration and photo
	 * mean "none" to their readers) and both times 0.
	 */
	public void setAllFieldsEmpty() {
		startTime = "";
		// A placeholder's start of 0 sorts it before any programme whose start time is positive.
		startDateTimeInMills = 0;
		title = "";
		genre = "";
		duration = null;
		durationTimeInMills = 0;
		photoLink = null;
		subtitles = null;
		episode = null;
		season = null;
		text = null;
		chanelID = "";
	}

	/**
	 * Orders by start time, earliest first.
	 */
	@Override
	public int compareTo(Program another) {
		// The longs are compared explicitly instead of returning their difference, because casting
		// that difference to int could overflow and flip its sign.
		if (startDateTimeInMills < another.startDateTimeInMills) {
			return -1;
		}
		// Equal start times compare as 0. A stable sort keeps such programmes in their original
		// order, while a TreeSet would keep only one of them.
		return startDateTimeInMills == another.startDateTimeInMills ? 0 : 1;
	}
}
