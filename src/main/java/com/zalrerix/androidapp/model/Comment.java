/*
 * Holds a comment's title, body and creation time as raw strings. Only Gson, through reflection,
 * ever sets these fields.
 */
package com.zalrerix.androidapp.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one comment of an article (a JSON array of these).
 */
public class Comment {

	private String title;

	private String body;

	@SerializedName("created_at")
	private String createdAt;

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public String getCreatedAt() {
		return createdAt;
	}
}
