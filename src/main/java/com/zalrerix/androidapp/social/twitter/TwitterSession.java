/*
 * Holds a Twitter OAuth consumer configuration and the user's access token pair, and moves them
 * between three stores: a string-array resource for the initial configuration, SharedPreferences
 * under a key prefix chosen by the caller, and a Parcel. CREATOR is the single entry point for all
 * three and picks the matching private constructor. The parcel and preference paths carry all five
 * fields, while the resource path always starts logged out. The login helper fills the token pair
 * through the setters, and isLoggedIn and clear only read and reset that pair.
 */
package com.zalrerix.androidapp.social.twitter;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Parcel;

import com.zalrerix.androidapp.social.Session;

/**
 * Twitter consumer configuration plus the OAuth access token and its secret. The token pair is
 * the only mutable state.
 */
public final class TwitterSession implements Session {

	/**
	 * Preference key suffixes. With prefix "tw." the token is stored under "tw.access-token".
	 */
	private static final String CONSUMER_KEY = "consumer-key";

	private static final String CONSUMER_SECRET = "consumer-secret";

	private static final String CALLBACK_URL = "callback-url";

	private static final String ACCESS_TOKEN = "access-token";

	private static final String ACCESS_TOKEN_SECRET = "access-token-secret";

	public static final Session.Creator<TwitterSession> CREATOR = new Session.Creator<TwitterSession>() {

		@Override
		public TwitterSession createFromResources(Resources resources,
				int resourceId) {
			return new TwitterSession(resources, resourceId);
		}

		@Override
		public TwitterSession createFromPreferences(
				SharedPreferences preferences, String prefix) {
			// Returns null when nothing was saved under this prefix.
			if (preferences.contains(prefix + CONSUMER_KEY)) {
				// Only the consumer key is checked. Any other key absent from the preferences
				// becomes null in the new session.
				return new TwitterSession(preferences, prefix);
			}
			return null;
		}

		@Override
		public TwitterSession createFromParcel(Parcel source) {
			return new TwitterSession(source);
		}

		@Override
		public TwitterSession[] newArray(int size) {
			return new TwitterSession[size];
		}
	};

	private final String consumerKey;

	private final String consumerSecret;

	private final String callbackUrl;

	/**
	 * Null until a login sets it or a preference or parcel restore brings a stored value back;
	 * clear sets it to null again.
	 */
	private String accessToken;

	private String accessTokenSecret;

	public String getConsumerKey() {
		return consumerKey;
	}

	public String getConsumerSecret() {
		return consumerSecret;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessTokenSecret() {
		return accessTokenSecret;
	}

	public void setAccessTokenSecret(String accessTokenSecret) {
		this.accessTokenSecret = accessTokenSecret;
	}

	@Override
	public void clear() {
		// Drops only the token pair. The consumer configuration stays, so the session can log in
		// again.
		this.accessToken = null;
		this.accessTokenSecret = null;
	}

	@Override
	public boolean isLoggedIn() {
		// Both the token and its secret are needed to sign a request. Null or empty counts as
		// logged out.
		return accessToken != null && accessToken.length() > 0
				&& accessTokenSecret != null && accessTokenSecret.length() > 0;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them.
	 */
	private TwitterSession(Parcel source) {

		this.consumerKey = source.readString();
		this.consumerSecret = source.readString();
		this.callbackUrl = source.readString();

		// A null token written by writeToParcel is read back as null, so a logged-out session
		// stays logged out across the parcel.
		this.accessToken = source.readString();
		this.accessTokenSecret = source.readString();
	}

	private TwitterSession(SharedPreferences preferences, String prefix) {

		// Every key is read with a null default, so a prefix saved before any login restores a
		// session with no token.
		this.consumerKey = preferences.getString(prefix + CONSUMER_KEY, null);
		this.consumerSecret = preferences.getString(prefix + CONSUMER_SECRET,
				null);
		this.callbackUrl = preferences.getString(prefix + CALLBACK_URL, null);

		this.accessToken = preferences.getString(prefix + ACCESS_TOKEN, null);
		this.accessTokenSecret = preferences.getString(prefix
				+ ACCESS_TOKEN_SECRET, null);
	}

	private TwitterSession(Resources resources, int resourceId) {

		// The array must hold at least three entries: consumer key, consumer secret, callback URL.
		String[] configuration = resources.getStringArray(resourceId);

		// Entries after the third are ignored. With fewer than three, this throws
		// ArrayIndexOutOfBoundsException.
		this.consumerKey = configuration[0];
		this.consumerSecret = configuration[1];
		this.callbackUrl = configuration[2];

		// Even if a token was saved under some prefix, it is not loaded here; only
		// createFromPreferences restores it.
		this.accessToken = null;
		this.accessTokenSecret = null;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Keep this order in step with the Parcel constructor: a new field must be written and
		// read at the same position in both.
		dest.writeString(this.consumerKey);
		dest.writeString(this.consumerSecret);
		dest.writeString(this.callbackUrl);

		dest.writeString(this.accessToken);
		dest.writeString(this.accessTokenSecret);
	}

	@Override
	public void writeToPreferences(SharedPreferences preferences, String prefix) {

		// commit writes synchronously. A null token is passed to putString, which removes the key.
		preferences.edit().putString(prefix + CONSUMER_KEY, consumerKey)
				.putString(prefix + CONSUMER_SECRET, consumerSecret)
				.putString(prefix + CALLBACK_URL, callbackUrl)
				.putString(prefix + ACCESS_TOKEN, accessToken)
				.putString(prefix + ACCESS_TOKEN_SECRET, accessTokenSecret)
				.commit();
	}
}
