package com.dranelor.centralpush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.dranelor.centralpush.utils.Constants;

/**
 * A classe abstract que representa la classe c2dmreceiver associée à la facade.
 * 
 * Les instrances de c2dmreceiver sont notifiées à la reception d'un message c2dm
 * 
 */
public abstract class C2DMVsReceiver extends C2DMBaseReceiver {

	/**
	 * Uses the runtime class, so log lines carry the concrete subclass name rather than this
	 * abstract one.
	 */
	private final String TAG = getClass().getSimpleName();

	/**
	 * Constructeur de la classe C2DMVsReceiver
	 * 
	 * @param senderEmail
	 *            l'identifiant du sender c2dm
	 */
	public C2DMVsReceiver(final String senderEmail) {
		super(senderEmail);
	}

	/**
	 * Appelé quand on reçoit l'ID de l'enregistrement
	 * 
	 * @param context
	 *            le context
	 * @param deviceRegistrationID
	 *            l'id de registration du device
	 */
	@Override
	public void onRegistered(final Context context, final String deviceRegistrationID) {
		if (Constants.IS_DEBUG_LIB) {
			Log.i(TAG, "onRegister received !");
			Log.i(TAG, "Registration ID = " + deviceRegistrationID);
		}

		// Forwards the new ID to the server subscription; the ID reaches preferences only if that
		// request finishes normally.
		PushManager.getInstance().registerToServer(context, deviceRegistrationID);
	}

	/**
	 * Appelé quand on est unregistered sur le c2dm
	 * 
	 * @param context
	 *            le context
	 */
	@Override
	public void onUnregistered(final Context context) {
		if (Constants.IS_DEBUG_LIB) {
			Log.d(TAG, "onUnregistered received !");
		}
		// Sends "unsubscribe" with a null registration ID, so the request carries no pns value.
		PushManager.getInstance().unregisterToServer(context);
	}

	/**
	 * @see com.google.android.c2dm.C2DMBaseReceiver#onMessage(android.content.Context,
	 *      android.content.Intent)
	 */
	@Override
	protected abstract void onMessage(Context context, Intent intent);

	/**
	 * @see com.google.android.c2dm.C2DMBaseReceiver#onError(android.content.Context, java.lang.String)
	 */
	@Override
	public abstract void onError(Context context, final String errorId);

}
