/*
 * Holds a Facebook app's id, secret, callback URL and permissions, plus the access token once
 * logged in. It moves these values between resources, parcels and SharedPreferences. A session
 * built from resources has no token; one restored from a parcel or preferences keeps the saved
 * token. Only the token can change after construction, through setAccessToken and clear.
 */
package com.zalrerix.androidapp.social.facebook;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Parcel;
import android.text.TextUtils;

import com.zalrerix.androidapp.social.Session;

public final class FacebookSession implements Session {

	/**
	 * Key suffixes, each appended to the caller's prefix, so several sessions can share one
	 * preferences file under different prefixes.
	 */
	private static final String APPLICATION_ID = "application-id";

	private static final String APPLICATION_SECRET = "application-secret";

	private static final String CALLBACK_URL = "callback-url";

	private static final String PERMISSIONS = "permissions";

	private static final String ACCESS_TOKEN = "access-token";

	public static final Session.Creator<FacebookSession> CREATOR = new Session.Creator<FacebookSession>() {

		@Override
		public FacebookSession createFromResources(Resources resources,
				int resourceId) {
			return new FacebookSession(resources, resourceId);
		}

		@Override
		public FacebookSession createFromPreferences(
				SharedPreferences preferences, String prefix) {
			// Returns null when no application id is stored under this prefix, taken to mean
			// nothing was saved.
			if (preferences.contains(prefix + APPLICATION_ID)) {
				return new FacebookSession(preferences, prefix);
			}
			return null;
		}

		@Override
		public FacebookSession createFromParcel(Parcel source) {
			return new FacebookSession(source);
		}

		@Override
		public FacebookSession[] newArray(int size) {
			return new FacebookSession[size];
		}
	};

	private final String applicationId;

	private final String applicationSecret;

	private final String callbackUrl;

	private final String[] permissions;

	private String accessToken;

	public FacebookSession(String applicationId, String applicationSecret,
			String callbackUrl, String... permissions) {
		this.applicationId = applicationId;
		this.applicationSecret = applicationSecret;
		this.callbackUrl = callbackUrl;

		// The varargs array is kept as passed; with no permissions given it is empty.
		this.permissions = permissions;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getApplicationSecret() {
		return applicationSecret;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public String[] getPermissions() {
		return permissions;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	@Override
	public void clear() {
		this.accessToken = null;
	}

	@Override
	public boolean isLoggedIn() {
		// An empty token counts as logged out, just like null.
		return accessToken != null && accessToken.length() > 0;
	}

	private FacebookSession(Parcel source) {

		this.applicationId = source.readString();
		this.applicationSecret = source.readString();
		this.callbackUrl = source.readString();

		// Reads must follow the order in writeToParcel. The count comes first because
		// readStringArray fills an array that must already have the right length.
		this.permissions = new String[source.readInt()];
		source.readStringArray(permissions);

		this.accessToken = source.readString();
	}

	private FacebookSession(SharedPreferences preferences, String prefix) {

		this.applicationId = preferences.getString(prefix + APPLICATION_ID,
				null);
		this.applicationSecret = preferences.getString(prefix
				+ APPLICATION_SECRET, null);
		this.callbackUrl = preferences.getString(prefix + CALLBACK_URL, null);

		// Permissions are stored as one comma-joined string, so a permission name containing a
		// comma would come back split.
		this.permissions = TextUtils.split(
				preferences.getString(prefix + PERMISSIONS, null), ",");
		this.accessToken = preferences.getString(prefix + ACCESS_TOKEN, null);
	}

	private FacebookSession(Resources resources, int resourceId) {

		// The string array needs at least four items: id, secret, callback URL, then
		// comma-separated permissions.
		String[] configuration = resources.getStringArray(resourceId);

		this.applicationId = configuration[0];
		this.applicationSecret = configuration[1];
		this.callbackUrl = configuration[2];

		this.permissions = TextUtils.split(configuration[3], ",");

		this.accessToken = null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.applicationId);
		dest.writeString(this.applicationSecret);
		dest.writeString(this.callbackUrl);

		// The length is written before the array so the parcel constructor can size its array from
		// it.
		dest.writeInt(this.permissions.length);
		dest.writeStringArray(this.permissions);

		dest.writeString(this.accessToken);
	}

	@Override
	public void writeToPreferences(SharedPreferences preferences, String prefix) {

		// Writes all five keys in one edit, and commit saves them before returning.
		preferences.edit().putString(prefix + APPLICATION_ID, applicationId)
				.putString(prefix + APPLICATION_SECRET, applicationSecret)
				.putString(prefix + CALLBACK_URL, callbackUrl)
				.putString(prefix + PERMISSIONS, TextUtils.join(",", permissions))
				.putString(prefix + ACCESS_TOKEN, accessToken).commit();
	}
}
