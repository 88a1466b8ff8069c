/*
 * Holds one section feed item. The photo sits two levels down, under photos and then photo, so
 * readers must null-check both levels.
 */
package com.zalrerix.androidapp.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one news item of a section feed (a JSON array of these).
 */
public class Section {

	/**
	 * An int id, narrower than the long ids of Article and SimilarArticle.
	 */
	private int id;

	@SerializedName("updated_at")
	private String updatedAt;

	private String title;

	private String rubrique;

	private PhotoContainer photos;

	public int getId() {
		return id;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public String getTitle() {
		return title;
	}

	public String getRubrique() {
		return rubrique;
	}

	public PhotoContainer getPhotos() {
		return photos;
	}
}
