/*
 * Carries one CPS history notification between Android components. Setters fill it, writeToParcel
 * flattens its five fields, and CREATOR rebuilds an instance through the private Parcel
 * constructor.
 */
package com.dranelor.centralpush.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Une notification de l'historique du CPS, passée dans les extras sous "notifications".
 */
public class CpsNotification implements Parcelable {

	private int id;
	private String message;
	private int badge;
	private String sound;
	private String timeStamp;

	public CpsNotification() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them (int, string, int, string,
	 * string). Changing one order without the other shifts every later field.
	 */
	private CpsNotification(final Parcel in) {
		id = in.readInt();
		message = in.readString();
		badge = in.readInt();
		sound = in.readString();
		timeStamp = in.readString();
	}

	public void setId(final int id) {
		this.id = id;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	public void setBadge(final int badge) {
		this.badge = badge;
	}

	public void setSound(final String sound) {
		this.sound = sound;
	}

	public void setTimeStamp(final String timeStamp) {
		this.timeStamp = timeStamp;
	}

	@Override
	public int describeContents() {
		// None of the fields is a file descriptor, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(id);
		dest.writeString(message);
		dest.writeInt(badge);
		dest.writeString(sound);
		dest.writeString(timeStamp);
	}

	/**
	 * The platform finds this field by its exact name when unmarshalling, so it must stay public,
	 * static and named CREATOR.
	 */
	public static final Parcelable.Creator<CpsNotification> CREATOR = new Parcelable.Creator<CpsNotification>() {
		@Override
		public CpsNotification createFromParcel(final Parcel in) {
			return new CpsNotification(in);
		}

		@Override
		public CpsNotification[] newArray(final int size) {
			return new CpsNotification[size];
		}
	};
}
