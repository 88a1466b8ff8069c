/*
 * Holds two photo URLs that Gson reads from snake_case keys. Either one stays null when its key is
 * absent.
 */
package com.zalrerix.androidapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of an image's "photos" object: the URL of the small picture (grid) and of the large
 * one (gallery).
 */
public class EnImagePhoto implements Serializable {

	@SerializedName("small_photo_url")
	private String smallPhotoUrl;

	@SerializedName("large_photo_url")
	private String largePhotoUrl;

	public String getSmallPhotoUrl() {
		return smallPhotoUrl;
	}

	public String getLargePhotoUrl() {
		return largePhotoUrl;
	}
}
