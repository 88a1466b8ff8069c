/*
 * Holds a related article that Gson reads: id, title, photo and rubrique name. The rubrique name
 * is the only field with a setter.
 */
package com.zalrerix.androidapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of an entry of Article's "similar_articles". The rubrique name is not expected in the
 * JSON: the parsers copy the parent article's one with setRubriqueName.
 */
public class SimilarArticle implements Serializable {

	private long id;

	private String title;

	private Photo photo;

	@SerializedName("rubrique_name")
	private String rubriqueName;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public Photo getPhoto() {
		return photo;
	}

	public String getRubriqueName() {
		return rubriqueName;
	}

	/**
	 * Lets the rubrique name be filled in after parsing; if it is never set, it stays null.
	 */
	public void setRubriqueName(String rubriqueName) {
		this.rubriqueName = rubriqueName;
	}
}
