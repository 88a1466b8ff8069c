/*
 * Stand-in for the retired C2DM client library, written from this project's callers only: the
 * base of the app's receiver service. C2DMessaging starts that service with its
 * ACTION_REGISTRATION / ACTION_MESSAGE intents and onHandleIntent turns them into the callbacks.
 */
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

public abstract class C2DMBaseReceiver extends IntentService {

	private static final String TAG = "C2DMBaseReceiver";

	/**
	 * @param senderId
	 *            the sender id; names the worker thread
	 */
	public C2DMBaseReceiver(String senderId) {
		super(senderId);
	}

	/** Called with the new registration id. */
	public void onRegistered(Context context, String registrationId) throws IOException {
	}

	/** Called once the registration is dropped. */
	public void onUnregistered(Context context) {
	}

	/** Called with the intent of a pushed message (its extras are the message). */
	protected abstract void onMessage(Context context, Intent intent);

	/** Called when a registration answer carries an error. */
	public abstract void onError(Context context, String errorId);

	/**
	 * Dispatches an intent of C2DMessaging to the callbacks. Public so a test can run it directly
	 * on a service instance.
	 */
	@Override
	public void onHandleIntent(Intent intent) {
		// The actions are this stub's own strings, not the
		// com.google.android.c2dm.intent.REGISTRATION and RECEIVE intents the real receiver
		// handles.
		if (C2DMessaging.ACTION_REGISTRATION.equals(intent.getAction())) {
			String registrationId = intent.getStringExtra(C2DMessaging.EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(C2DMessaging.EXTRA_ERROR);
			if (error != null) {
				onError(this, error);
			} else if (intent.getBooleanExtra(C2DMessaging.EXTRA_UNREGISTERED, false)) {
				onUnregistered(this);
			} else if (registrationId != null) {
				try {
					onRegistered(this, registrationId);
				} catch (IOException e) {
					Log.e(TAG, "onRegistered failed", e);
				}
			}
		} else if (C2DMessaging.ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(this, intent);
		}
	}
}
