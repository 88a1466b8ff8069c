/*
 * Reads a Graph user reply into a User through the static parse. If any field is missing, the
 * exception leaves no half-filled User behind.
 */
package com.zalrerix.androidapp.social.facebook.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook user as returned by the Graph API for the fields id, name, first_name and last_name.
 */
public class User {

	private String id;
	private String name;
	private String firstName;
	private String lastName;

	/**
	 * Reads the user from a Graph reply. Any missing field throws JSONException.
	 */
	public static User parse(JSONObject reply) throws JSONException {
		User user = new User();
		user.id = reply.getString("id");
		user.name = reply.getString("name");
		user.firstName = reply.getString("first_name");
		user.lastName = reply.getString("last_name");
		return user;
	}
}
