/*
 * Lets Gson unwrap the nested photo; the photo is null when absent.
 */
package com.zalrerix.androidapp.model;

/**
 * Gson model of a section's "photos" object, which wraps a single "photo".
 */
public class PhotoContainer {

	private Photo photo;

	public Photo getPhoto() {
		return photo;
	}
}
