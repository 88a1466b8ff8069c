/*
 * A Gson-mapped, Serializable model of an image item with its photo and section fields. JSON keys
 * are mapped to field names through SerializedName. Two getters change text on each read: getTitle
 * replaces an entity string, and getBody removes links through Article. The stored fields are left
 * as they were set.
 */
package com.zalrerix.androidapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EnImageDetail implements Serializable {

	private String id;
	@SerializedName("updated_at")
	private String updatedAt;

	private String title;

	private String body;

	private String credits;

	/**
	 * The JSON key is plural but maps to one EnImagePhoto object.
	 */
	@SerializedName("photos")
	private EnImagePhoto photo;

	@SerializedName("rubrique_name")
	private String rubriqueName;

	@SerializedName("rubrique_slug")
	private String rubriqueSlug;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getTitle() {
		// Throws NullPointerException when title is unset, unlike Photo's getters. The literal
		// text &#8239; becomes a plain space on each read; the stored value is unchanged.
		return title.replace("&#8239;"," ");
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		// Article.removeLinksTagsFromHtml runs on every call. The body field keeps the raw HTML
		// that was set.
		return Article.removeLinksTagsFromHtml(body);
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getCredits() {
		return credits;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	public EnImagePhoto getPhoto() {
		return photo;
	}

	public void setPhoto(EnImagePhoto photo) {
		this.photo = photo;
	}

	public String getRubriqueName() {
		return rubriqueName;
	}

	public void setRubriqueName(String rubriqueName) {
		this.rubriqueName = rubriqueName;
	}

	public String getRubriqueSlug() {
		return rubriqueSlug;
	}

	public void setRubriqueSlug(String rubriqueSlug) {
		this.rubriqueSlug = rubriqueSlug;
	}
}
