/*
 * Holds one gallery entry as Gson reads it: id, title, slug and its photo URLs, plus a display
 * colour set after parsing.
 */
package com.zalrerix.androidapp.model;

import com.zalrerix.androidapp.backend.json.Exclude;

/**
 * Gson model of one gallery of the image list (a JSON array of these). The slug holds the
 * rubrique name, which is matched against the category titles to colour it.
 */
public class EnImage {

	/**
	 * The id is a string here, unlike the numeric ids of the article models.
	 */
	private String id;

	private String title;

	private String slug;

	private EnImagePhoto photos;

	/**
	 * Display colour of the slug, set by the adapter; never read from or written to JSON.
	 */
	@Exclude
	private int slugTextColor;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSlug() {
		return slug;
	}

	public EnImagePhoto getPhotos() {
		return photos;
	}

	public int getSlugTextColor() {
		return slugTextColor;
	}

	/**
	 * The only setter. The colour stays 0 until the adapter assigns one.
	 */
	public void setSlugTextColor(int slugTextColor) {
		this.slugTextColor = slugTextColor;
	}
}
