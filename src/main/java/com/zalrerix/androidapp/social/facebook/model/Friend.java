/*
 * Builds Friend objects from one page of a Graph friends reply. parseCollection is the only code
 * that sets their fields.
 */
package com.zalrerix.androidapp.social.facebook.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook friend, one element of the "data" array of a Graph friends reply.
 */
public class Friend {

	private String id;
	private String name;

	/**
	 * Reads every friend of one page. A reply without "data" or an element without id or name
	 * throws JSONException.
	 */
	public static List<Friend> parseCollection(JSONObject reply) throws JSONException {
		JSONArray data = reply.getJSONArray("data");
		// Sized to the array; an empty data array gives an empty list.
		List<Friend> friends = new ArrayList<Friend>(data.length());
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.getJSONObject(i);
			Friend friend = new Friend();
			friend.id = item.getString("id");
			// A failure on any element aborts the whole page, and the friends already read are
			// discarded with the list.
			friend.name = item.getString("name");
			friends.add(friend);
		}
		return friends;
	}
}
