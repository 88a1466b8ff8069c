package com.dranelor.centralpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;

import com.google.android.c2dm.C2DMessaging;
import com.dranelor.base.http.RequestState;
import com.dranelor.centralpush.parser.JsonResponseParser;
import com.dranelor.centralpush.parser.ResponseParser;
import com.dranelor.centralpush.request.CpsRequest;
import com.dranelor.centralpush.utils.Constants;
import com.dranelor.centralpush.utils.Prefs;
import com.dranelor.centralpush.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Classe implémentant la logique gérale de la lib : enregistrement, désenregistrement au c2dm et au CPS
 * 
 */
public class PushManager {
	/**
	 * Created on the first getInstance() call and reused after that.
	 */
	private static PushManager managerInstance;

	public final String TAG = getClass().getSimpleName();

	/**
	 * Private so that instances come only from getInstance().
	 */
	private PushManager() {
	}

	/**
	 * Recupère l'instance du manager et la crée
	 * 
	 * @return l'instance du push manager
	 */
	public static PushManager getInstance() {
		if (managerInstance == null) {
			managerInstance = new PushManager();
		}
		return managerInstance;
	}

	/**
	 * Enregistre l'utilisateur en contactant le c2dm(ou en demandant au user de s'enregistrer) puis le serveur
	 * 
	 * @param context
	 *            le context
	 */
	public void registerToC2DM(final Context context) {
		String deviceRegistrationId = C2DMessaging.getRegistrationId(context);
		/* Sans ID on s'enregistre au c2dm et on continue le process à l'appel de C2DMBaseReceiver */
		if (deviceRegistrationId == null || deviceRegistrationId.length() <= 0) {
			C2DMessaging.register(context, Constants.SENDER_ID);
		} else {
			// An ID already known to C2DM is sent to the server again on every call, not only the
			// first time.
			registerToServer(context, deviceRegistrationId);
		}

	}

	/**
	 * Enregistre au serveur avec L'ID de registration
	 * 
	 * @param context
	 *            le context
	 * @param deviceRegisterationID
	 *            l'id de registration du device
	 */
	public void registerToServer(final Context context, final String deviceRegisterationID) {
		communicateToServer(context, deviceRegisterationID, "subscribe");
	}

	/**
	 * Se désenregistre du c2dm 
	 * 
	 * @param context
	 *            le context
	 */
	public void unregisterToC2DM(final Context context) {
		// Only leaves C2DM; the server side is left when onUnregistered reaches C2DMVsReceiver.
		C2DMessaging.unregister(context);
	}

	/**
	 * Se désenregistre du serveur
	 * 
	 * @param context
	 *            le context
	 */
	public void unregisterToServer(final Context context) {
		communicateToServer(context, null, "unsubscribe");
	}

	/**
	 * FOnction d'appel à la méthode History
	 * 
	 * @param context
	 *            le context
	 */
	public void getHistory(final Context context, final int first) {
		// May be null or empty when the device is not registered; prepareRequest then leaves pns
		// unset.
		String deviceRegisterationID = C2DMessaging.getRegistrationId(context);
		HashMap<String, String> applicationParameters = new HashMap<String, String>();
		// Sent as text, e.g. first = 20 gives "first" -> "20".
		applicationParameters.put(Constants.HISTORY_FIRST, String.valueOf(first));
		communicateToServer(context, deviceRegisterationID, "history", applicationParameters);
	}

	/**
	 * Parse la réponse de la désenregistration
	 * 
	 * @param context
	 *            le context
	 * @param jsResponse
	 *            la reponse json
	 * @param extras
	 *            les extras éventuels
	 */
	private void parseUnregisterResponse(final Context context, final JSONObject jsResponse, final Bundle extras) {
		JsonResponseParser.parseUnsubscribe(context, jsResponse, extras);
	}

	/**
	 * Communication avec le server
	 * 
	 * @param context
	 *            le context
	 * @param deviceRegisterationID
	 *            l'ID de registration du device
	 * @param method
	 *            la méthode à appeler
	 */
	public void communicateToServer(final Context context, final String deviceRegisterationID, final String method) {
		communicateToServer(context, deviceRegisterationID, method, null);
	}

	/**
	 * Communication avec le serveur
	 * 
	 * @param context
	 *            le context
	 * @param deviceRegisterationID
	 *            l'id de registration du device
	 * @param method
	 *            la méthode à appeler
	 */
	public void communicateToServer(final Context context, final String deviceRegisterationID, final String method,
			final Map<String, String> applicationParameters) {
		CpsRequest cpsRequest = new CpsRequest(method);
		boolean isPrepared = prepareRequest(cpsRequest, context, method, deviceRegisterationID, applicationParameters);

		if (Constants.IS_DEBUG_LIB) {
			Log.i(TAG, "isPrepared = " + isPrepared);
		}
		// "method" is always set, so broadcast receivers can tell which call the result belongs
		// to.
		Bundle extras = new Bundle();
		extras.putString("method", method);
		if (isPrepared) {
			doResquestAndParseResponse(cpsRequest, extras, context, method, deviceRegisterationID);
		} else {
			// A request that failed to prepare is never sent, yet the broadcast below still goes
			// out with hasCpsResponded false.
			extras.putBoolean("hasCpsResponded", false);
		}
		// The action is the package name with "updateUi" appended directly, e.g. "com.example.app"
		// gives "com.example.appupdateUi"; receivers must listen for that exact string.
		Intent updateUi = new Intent(context.getPackageName() + Constants.INTENT_UPDATE_UI_SUFFIX);
		updateUi.putExtras(extras);

		context.sendBroadcast(updateUi);
	}

	/**
	 * Prepare la requete à envoyer
	 * 
	 * @param cpsRequest
	 *            la requete à envoyer
	 * @param context
	 *            le context
	 * @param method
	 *            la methode à appeller
	 * @param deviceRegisterationID
	 *            l'id de registration du device
	 */
	private boolean prepareRequest(final CpsRequest cpsRequest, final Context context, final String method,
			final String deviceRegisterationID, final Map<String, String> applicationParameters) {
		cpsRequest.setAppId(context.getPackageName());
		cpsRequest.setDeviceId(Utils.retrieveId(context));
		// pns is left out for a null or empty ID, which is always the case for unsubscribe.
		if (deviceRegisterationID != null && deviceRegisterationID.length() > 0) {
			cpsRequest.setPns(deviceRegisterationID);
		}
		// Only the language code of the current locale, e.g. "fr", without the country.
		String language = context.getResources().getConfiguration().locale.getLanguage();
		cpsRequest.setLanguage(language);

		String currentTz = Time.getCurrentTimezone();
		cpsRequest.setTimeZone(currentTz);
		cpsRequest.setApplicationParameters(applicationParameters);
		return cpsRequest.prepare();
	}

	/**
	 * Lance la requete et parse la reponse
	 * 
	 * @param cpsRequest
	 *            la requete à envoyer
	 * @param extras
	 *            les extras de la requetes
	 * @param context
	 *            le context de la requete
	 * @param method
	 *            la méthod à appeller
	 * @param deviceRegistrationID
	 *            l'ID de registration du device
	 */
	private void doResquestAndParseResponse(final CpsRequest cpsRequest, final Bundle extras, final Context context,
			final String method, final String deviceRegistrationID) {
		cpsRequest.start();
		// The state is read as soon as start() returns, and the outcome is decided from it.
		RequestState requestState = cpsRequest.getState();

		switch (requestState) {
			case FINISHED_NORMALY:
				JSONObject jsResponse = cpsRequest.getResponseObject();
				if (Constants.IS_DEBUG_LIB) {
					Log.i(TAG, " Response received : " + jsResponse);
				}
				// valueOf is case-sensitive and throws IllegalArgumentException for any name other
				// than subscribe, unsubscribe or history, unlike the equalsIgnoreCase checks
				// below.
				ResponseParser responseParser = ResponseParser.valueOf(method);
				responseParser.parseResponse(context, jsResponse, extras);
				extras.putBoolean("hasCpsResponded", true);

				// Preferences change whenever the request finished normally; a subscribe answered
				// with an error object saves no registration id.
				if (method.equalsIgnoreCase("subscribe") && !extras.getBoolean("gotErrorFromCps")) {
					SharedPreferences settings = Prefs.get(context);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(Constants.DEVICE_REGISTRATION_ID, deviceRegistrationID);
					editor.commit();
				} else if (method.equalsIgnoreCase("unsubscribe")) {
					SharedPreferences settings = Prefs.get(context);
					SharedPreferences.Editor editor = settings.edit();
					editor.remove(Constants.DEVICE_REGISTRATION_ID);
					editor.commit();
				}

				break;
			// No break: falls through to default, so hasCpsResponded is set to false for errors
			// too.
			case FINISHED_BY_ERROR:
				if (Constants.IS_DEBUG_LIB) {
					Log.i(TAG, " Error received");
				}
			default:
				extras.putBoolean("hasCpsResponded", false);
				Log.i(TAG, "No Response");
				break;
		}
	}
}
