/*
 * Makes Graph API calls over HTTP for a FacebookSession that already holds an access token. Each
 * request is built on the graph endpoint, signed with the session token, and sent through
 * executeRequest. executeRequest accepts only HTTP 200 and parses the body as a JSON object. Other
 * statuses raise SocialException and JSON parse errors raise IOException, so callers must handle
 * both.
 */
package com.zalrerix.androidapp.social.facebook;

import android.net.Uri;

import com.zalrerix.androidapp.social.HttpEngine;
import com.zalrerix.androidapp.social.HttpRequestBuilder;
import com.zalrerix.androidapp.social.SocialException;
import com.zalrerix.androidapp.social.facebook.model.Friend;
import com.zalrerix.androidapp.social.facebook.model.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookEngine extends HttpEngine {

	private static final Uri ENDPOINT = Uri.parse("https://graph.facebook.com/");

	public FacebookEngine() {
	}

	private HttpRequestBuilder createBuilder() {
		return new HttpRequestBuilder(ENDPOINT);
	}

	/**
	 * Adds the session token as the access_token parameter; every request passes through here
	 * before build.
	 */
	private HttpRequestBuilder sign(FacebookSession session,
			HttpRequestBuilder builder) {
		return builder.param("access_token", session.getAccessToken(), false);
	}

	/**
	 * A 404 reply, for example, becomes a SocialException UNEXPECTED with the message "HTTP 404:
	 * Not Found". The entity is consumed in finally, so it is released even when the body is not
	 * valid JSON.
	 */
	private JSONObject executeRequest(HttpUriRequest request)
			throws IOException, SocialException, JSONException {

		HttpResponse response = execute(request);
		StatusLine statusLine = response.getStatusLine();
		if (statusLine.getStatusCode() == 200) {

			HttpEntity httpEntity = response.getEntity();
			try {
				String reply = EntityUtils.toString(httpEntity);
				return new JSONObject(reply);
			} finally {
				httpEntity.consumeContent();
			}

		} else {
			throw new SocialException(SocialException.ErrorCode.UNEXPECTED,
					String.format("HTTP %d: %s", statusLine.getStatusCode(),
							statusLine.getReasonPhrase()));
		}
	}

	/**
	 * Requests only the id, name, first name and last name fields, then maps the reply with
	 * User.parse.
	 */
	public User user(FacebookSession session, String userId)
			throws SocialException, IOException {

		HttpRequestBuilder builder = createBuilder().get(userId).param(
				"fields", "id,name,first_name,last_name");

		HttpUriRequest request = sign(session, builder).build();

		try {
			JSONObject reply = executeRequest(request);
			return User.parse(reply);

		} catch (JSONException exception) {
			throw new IOException("cannot parse JSON" + exception);
		}
	}

	/**
	 * Only builds the address: the endpoint, then userId, then "picture". No request is sent and
	 * the session is unused.
	 */
	public String userPicture(FacebookSession session, String userId)
			throws SocialException, IOException {

		return ENDPOINT.buildUpon().appendPath(userId).appendPath("picture")
				.toString();
	}

	/**
	 * The JSON reply is parsed only to check that it is valid, then dropped; success means no
	 * exception was thrown.
	 */
	public void post(FacebookSession session, String profileId, String message,
			String picture, String link, String name, String caption,
			String description, String source) throws SocialException,
			IOException {

		HttpRequestBuilder builder = createBuilder()
				.post(profileId + "/feed").param("message", message, false)
				.param("picture", picture, false).param("link", link, false)
				.param("name", name, false).param("caption", caption, false)
				.param("description", description, false)
				.param("source", source, false);

		HttpUriRequest request = sign(session, builder).build();

		try {
			executeRequest(request);

		} catch (JSONException exception) {
			throw new IOException("cannot parse JSON" + exception);
		}
	}

	/**
	 * Appends one page to the caller's list and returns whether the reply's paging object names a
	 * next page. A reply without "paging" throws JSONException, which is reported as IOException.
	 */
	public boolean friends(FacebookSession session, List<Friend> friends,
			String userId, String offset, String limit)
			throws SocialException, IOException {

		HttpRequestBuilder builder = createBuilder()
				.get(userId + "/friends").param("offset", offset, false)
				.param("limit", limit, false);

		HttpUriRequest request = sign(session, builder).build();

		try {
			JSONObject reply = executeRequest(request);
			friends.addAll(Friend.parseCollection(reply));

			JSONObject paging = reply.getJSONObject("paging");
			return paging.has("next");

		} catch (JSONException exception) {
			throw new IOException("cannot parse JSON" + exception);
		}
	}

	public List<Friend> friends(FacebookSession session, String userId)
			throws SocialException, IOException {

		final List<Friend> friends = new ArrayList<Friend>();

		// Fetches pages of 5000, starting at offset 0, until a page has no next link. With 12000
		// friends and next links on the first two pages, offsets 0, 5000 and 10000 are fetched.
		for (int offset = 0;; offset += 5000) {

			boolean hasNext = friends(session, friends, userId,
					String.valueOf(offset), String.valueOf(5000));

			if (!hasNext) {
				break;
			}
		}
		return friends;
	}
}
