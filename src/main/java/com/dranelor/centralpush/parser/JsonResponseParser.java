package com.dranelor.centralpush.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.dranelor.centralpush.utils.Constants;
import com.dranelor.centralpush.utils.Prefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * La classe permettant de parser les informations JSON recueillies pendant une communication avec le CPS .
 * 
 */
public class JsonResponseParser {
	/** Le tag pour les log */
	private static final String TAG = JsonResponseParser.class.getSimpleName();

	/**
	 * Parse la réponse du subscribe
	 * 
	 * @param context
	 *            le context
	 * @param jsResponse
	 *            la reponse
	 * @param extras
	 *            les extras contenant les informations de la réponses
	 */
	public static void parseSubscribe(final Context context, final JSONObject jsResponse, final Bundle extras) {
		// A null response leaves extras untouched, so no gotErrorFromCps key is set.
		if (jsResponse != null) {
			// Headers are parsed first and on their own; a header failure is only logged and the
			// body is still parsed.
			JsonResponseParser.parseHeaders(context, jsResponse);
			JsonResponseParser.parseSubscribeDataFields(jsResponse, extras);
		}
	}

	/**
	 * Parse la réponse de l'unsubscribe
	 * 
	 * @param context
	 *            le context
	 * @param jsResponse
	 *            la reponse
	 * @param extras
	 *            les extras contenant les informations de la réponses
	 */
	public static void parseUnsubscribe(final Context context, final JSONObject jsResponse, final Bundle extras) {
		if (jsResponse != null) {
			JsonResponseParser.parseHeaders(context, jsResponse);
			JsonResponseParser.parseUnsubscribeDataFields(jsResponse, extras);
		}
	}

	/**
	 * Parse les entêtes
	 * 
	 * @param context
	 *            le context
	 * @param jsResponse
	 *            la réponse
	 */
	private static void parseHeaders(final Context context, final JSONObject jsResponse) {
		String jsonrpc;
		int id;
		try {
			// jsonrpc is read before id, so a missing jsonrpc also means no id gets stored.
			jsonrpc = jsResponse.getString("jsonrpc");
			id = jsResponse.getInt("id");
			if (Constants.IS_DEBUG_LIB) {
				Log.i(TAG, "Header parsed");
			}
			if (Constants.IS_DEBUG_LIB) {
				Log.i(TAG, "jsonrpc:" + jsonrpc);
			}
			if (Constants.IS_DEBUG_LIB) {
				Log.i(TAG, "id:" + id);
			}

			// Stocker l'id dans la requete pour s'assurer que c'est la bonne
			// réponse

			SharedPreferences.Editor pref = Prefs.get(context).edit();
			// Overwrites the id stored from any earlier response.
			pref.putInt("idInRequest", id);

			// Commit the edits!
			pref.commit();

		} catch (JSONException jsonEx) {
			if (Constants.IS_DEBUG_LIB) {
				Log.d(TAG, "Error in parsing JSON : no header");
			}
			if (Constants.IS_DEBUG_LIB) {
				Log.d(TAG, "Message : " + jsonEx.getMessage());
			}
		}

	}

	/**
	 * Parse les extras de la réponse au subscribe
	 * 
	 * @param jsResponse
	 *            la réponse
	 * @param extras
	 *            les extras
	 */
	private static void parseSubscribeDataFields(final JSONObject jsResponse, final Bundle extras) {
		try {

			// "result" wins when both keys are present; with neither, gotErrorFromCps is left
			// unset.
			if (jsResponse.has("result")) {

				parseSubscribeResult(jsResponse, extras);
				// If parseSubscribeResult throws, this line is skipped, but the false it put first
				// stays in extras.
				extras.putBoolean("gotErrorFromCps", false);
			} else if (jsResponse.has("error")) {
				parseSubscribeError(jsResponse, extras);
				extras.putBoolean("gotErrorFromCps", true);
			} else {
				if (Constants.IS_DEBUG_LIB) {
					Log.d(TAG, "Error in parsing JSON : no result part and no error part");
				}
			}
		} catch (JSONException jsonEx) {
			if (Constants.IS_DEBUG_LIB) {
				Log.d(TAG, "Error in parsing JSON ");
			}
			if (Constants.IS_DEBUG_LIB) {
				Log.d(TAG, "Message : " + jsonEx.getMessage());
			}
		}

	}

	/**
	 * Parse le result de la reponse au subscribe
	 * 
	 * @param jsResponse
	 *            la réponse
	 * @param extras
	 *            les extras
	 * @throws JSONException
	 *             si le résultat chie
	 */
	private static void parseSubscribeResult(final JSONObject jsResponse, final Bundle extras) throws JSONException {
		int last;
		JSONArray tags;
		// Put before any field is read, so a missing "last" or "tags" still leaves false, with no
		// "last" in extras.
		extras.putBoolean("gotErrorFromCps", false);
		JSONObject result = jsResponse.getJSONObject("result");
		last = result.getInt("last");
		// tags must be a JSON array; it is only logged and never copied into extras.
		tags = result.getJSONArray("tags");
		if (Constants.IS_DEBUG_LIB) {
			Log.i(TAG, "Result parsed");
		}
		if (Constants.IS_DEBUG_LIB) {
			Log.i(TAG, "last:" + last);
		}
		if (Constants.IS_DEBUG_LIB) {
			Log.i(TAG, "tags:" + tags.toString());
		}

		extras.putInt("last", last);
	}

	/**
	 * Parse les erreurs du subscribe
	 * 
	 * @param jsResponse
	 *            la réponse
	 * @param extras
	 *            les extras
	 * @throws JSONException
	 *             si l'erreur chie
	 */
	private static void parseSubscribeError(final JSONObject jsResponse, final Bundle extras) throws JSONException {
		// Put first; the fields are stored only after all of them are read, so a missing code or
		// message leaves true with none of them. data is optional.
		extras.putBoolean("gotErrorFromCps", true);

		JSONObject errorObj = jsResponse.getJSONObject("error");
		int errorCode = errorObj.getInt("code");
		String errorMessage = errorObj.getString("message");
		String errorData = errorObj.optString("data", null);
		if (Constants.IS_DEBUG_LIB) {
			Log.i(TAG, "Error parsed");
		}
		if (Constants.IS_DEBUG_LIB) {
			Log.i(TAG, "code:" + errorCode);
		}
		if (Constants.IS_DEBUG_LIB) {
			Log.i(TAG, "message:" + errorMessage);
		}
		if (Constants.IS_DEBUG_LIB) {
			Log.i(TAG, "data:" + errorData);
		}

		extras.putInt("code", errorCode);
		extras.putString("message", errorMessage);
		extras.putString("data", errorData);
	}

	/**
	 * Parse le reponse à l'unsubscribe
	 * 
	 * @param jsResponse
	 *            la réponse
	 * @param extras
	 *            les extras
	 */
	private static void parseUnsubscribeDataFields(final JSONObject jsResponse, final Bundle extras) {
		try {

			// Unlike subscribe, gotErrorFromCps here is set only inside the result and error
			// parsers.
			if (jsResponse.has("result")) {
				parseUnsubscribeResult(jsResponse, extras);
			} else if (jsResponse.has("error")) {
				parseUnsubscribeError(jsResponse, extras);
			} else {
				if (Constants.IS_DEBUG_LIB) {
					Log.d(TAG, "Error in parsing JSON : no result part and no error part");
				}
			}
		} catch (JSONException jsonEx) {
			if (Constants.IS_DEBUG_LIB) {
				Log.d(TAG, "Error in parsing JSON ");
			}
			if (Constants.IS_DEBUG_LIB) {
				Log.d(TAG, "Message : " + jsonEx.getMessage());
			}
		}

	}

	/**
	 * Parse le result de l'unsubscribe
	 * 
	 * @param jsResponse
	 *            la réponse
	 * @param extras
	 *            les extras
	 * @throws JSONException
	 *             si la reponse chie
	 */
	private static void parseUnsubscribeResult(final JSONObject jsResponse, final Bundle extras) throws JSONException {
		extras.putBoolean("gotErrorFromCps", false);
		// The result must be a JSON object, but its contents are not read.
		JSONObject result = jsResponse.getJSONObject("result");

		if (Constants.IS_DEBUG_LIB) {
			Log.i(TAG, "Result parsed");
		}

	}

	/**
	 * Parse les erreurs
	 * 
	 * @param jsResponse
	 *            la réponse
	 * @param extras
	 *            les extras
	 * @throws JSONException
	 *             si la réponse chie
	 */
	private static void parseUnsubscribeError(final JSONObject jsResponse, final Bundle extras) throws JSONException {
		// Stores the same keys under the same rules as a subscribe error.
		parseSubscribeError(jsResponse, extras);
	}

}
