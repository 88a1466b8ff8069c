/*
 * Contract for a login session that can be stored by Java serialization, in a parcel, or as
 * SharedPreferences keys under a prefix the caller chooses.
 */
package com.zalrerix.androidapp.social;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Parcelable;

import java.io.Serializable;

public interface Session extends Serializable, Parcelable {

	void writeToPreferences(SharedPreferences preferences, String prefix);

	void clear();

	boolean isLoggedIn();
	
	/**
	 * Besides parcels, builds a session from a resource id or from preferences saved under the
	 * same prefix.
	 */
	public interface Creator<T> extends Parcelable.Creator<T> {

		T createFromResources(Resources resources, int resourceId);

		T createFromPreferences(SharedPreferences preferences, String prefix);
	}
}
