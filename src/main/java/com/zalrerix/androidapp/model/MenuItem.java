/*
 * Holds a category's title and slug, set only through Gson reflection; absent keys give null.
 */
package com.zalrerix.androidapp.model;

/**
 * Gson model of one category of a menu list (a JSON array of these): its title as shown and its
 * slug as used in the URLs.
 */
public class MenuItem {

	private String title;

	private String slug;

	public String getTitle() {
		return title;
	}

	public String getSlug() {
		return slug;
	}
}
