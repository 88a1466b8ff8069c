/*
 * Stand-in for the retired C2DM client library, written from this project's callers only. There
 * is no push service here: register() makes up a registration id and unregister() drops it, and
 * each answer (like a pushed message) is handed to the app's "<package>.C2DMReceiver" service
 * with an explicit intent, where C2DMBaseReceiver.onHandleIntent dispatches it.
 */
package com.google.android.c2dm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public final class C2DMessaging {

	/** Registration answer: EXTRA_REGISTRATION_ID, or EXTRA_UNREGISTERED, or EXTRA_ERROR. */
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.stub.REGISTRATION";
	/** A pushed message; its extras (e.g. content, article_id) reach onMessage as they are. */
	public static final String ACTION_MESSAGE = "com.google.android.c2dm.stub.MESSAGE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";

	private static final String PREFS = "com.google.android.c2dm.stub";
	private static final String REGISTRATION_ID = "registrationId";

	private C2DMessaging() {
	}

	/**
	 * Stores a new registration id and hands it to the receiver's onRegistered.
	 */
	public static void register(Context context, String senderId) {
		// The id is made up locally and stored at once. The real library only asks the Google
		// service and gets the id back later in a registration intent.
		String registrationId = UUID.randomUUID().toString();
		prefs(context).edit().putString(REGISTRATION_ID, registrationId).commit();
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
		deliver(context, intent);
	}

	/**
	 * Drops the registration id and calls the receiver's onUnregistered.
	 */
	public static void unregister(Context context) {
		prefs(context).edit().remove(REGISTRATION_ID).commit();
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.putExtra(EXTRA_UNREGISTERED, true);
		deliver(context, intent);
	}

	/**
	 * @return the stored registration id, or "" when not registered
	 */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(REGISTRATION_ID, "");
	}

	/**
	 * Pushes a message to this app, as the push service would: starts the receiver service with
	 * ACTION_MESSAGE and the given extras.
	 */
	public static void sendMessage(Context context, Bundle extras) {
		Intent intent = new Intent(ACTION_MESSAGE);
		intent.putExtras(extras);
		deliver(context, intent);
	}

	/**
	 * Starts the app's C2DMReceiver service (class "<package>.C2DMReceiver") with the intent.
	 */
	static void deliver(Context context, Intent intent) {
		String packageName = context.getPackageName();
		intent.setComponent(new ComponentName(packageName, packageName + ".C2DMReceiver"));
		// The receiver service is started directly with an explicit intent instead of getting the
		// push service's broadcast.
		context.startService(intent);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
