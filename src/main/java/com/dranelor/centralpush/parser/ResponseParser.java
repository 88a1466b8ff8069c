package com.dranelor.centralpush.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.dranelor.centralpush.utils.Constants;
import com.dranelor.centralpush.utils.CpsNotification;
import com.dranelor.centralpush.utils.Prefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * La classe enumeration implémentant la méthode de parsing de réponse en fonction de la méthode
 * 
 */
public enum ResponseParser {
	/* Constante de réponse à la méthode subscribe */
	subscribe("subscribe") {

		// Subscribe result: "last" and "tags" are both required, and only "last" reaches extras.
		@Override
		protected void parseResult(final JSONObject jsResponse, final Bundle extras) throws JSONException {
			int last;
			JSONArray tags;
			// Put before reading, so a failed read still leaves false, with no "last".
			extras.putBoolean("gotErrorFromCps", false);
			JSONObject result = jsResponse.getJSONObject("result");
			last = result.getInt("last");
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

		// Headers first, then the body; "result" takes precedence over "error", and with neither
		// key gotErrorFromCps stays unset.
		@Override
		/**
		 * Redéfinition de la méthode de parsing de la réponse.
		 * Elle appelle dans un premier temps le parsing des headers
		 * Puis appelle la méthode de parsing de réponse alternative
		 *  @param context,
		 *  @param jsResponse
		 *  @param extras
		 */
		public void parseResponse(final Context context, final JSONObject jsResponse, final Bundle extras) {
			if (jsResponse != null) {
				// A missing jsonrpc or id is only logged; body parsing still runs.
				ResponseParser.parseHeaders(context, jsResponse);
				try {

					if (jsResponse.has("result")) {
						parseResult(jsResponse, extras);
						extras.putBoolean("gotErrorFromCps", false);
					} else if (jsResponse.has("error")) {
						parseError(jsResponse, extras);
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
		}

	},
	/* Constante de réponse à la méthode unsubscribe */
	unsubscribe("unsubscribe") {

		// Unsubscribe result: "result" must be a JSON object, and only gotErrorFromCps false is
		// stored.
		@Override
		protected void parseResult(final JSONObject jsResponse, final Bundle extras) throws JSONException {
			extras.putBoolean("gotErrorFromCps", false);
			JSONObject result = jsResponse.getJSONObject("result");

			if (Constants.IS_DEBUG_LIB) {
				Log.i(TAG, "Result parsed");
			}

		}

		// Unlike subscribe and history, gotErrorFromCps here comes only from parseResult or
		// parseError.
		@Override
		/**
		 * Redéfinition de la méthode de parsing de la réponse.
		 * Elle appelle dans un premier temps le parsing des headers
		 * Puis appelle la méthode de parsing de réponse alternative
		 *  @param context,
		 *  @param jsResponse
		 *  @param extras
		 */
		public void parseResponse(final Context context, final JSONObject jsResponse, final Bundle extras) {
			if (jsResponse != null) {
				ResponseParser.parseHeaders(context, jsResponse);
				try {

					if (jsResponse.has("result")) {
						parseResult(jsResponse, extras);
					} else if (jsResponse.has("error")) {
						parseError(jsResponse, extras);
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
		}

	},
	/* Constante de réponse à la méthode History */
	history("history") {

		// History result: "last" and the "notifications" array are required; each entry needs an
		// integer "id", and its other fields fall back to defaults.
		@Override
		public void parseResult(final JSONObject jsResponse, final Bundle extras) throws JSONException {
			int last;
			JSONArray tags;
			extras.putBoolean("gotErrorFromCps", false);
			JSONObject result = jsResponse.getJSONObject("result");
			last = result.getInt("last");
			tags = result.getJSONArray("notifications");
			int nbNotif = tags.length();
			// An empty array adds no "notifications" key, so readers must handle its absence.
			if (nbNotif > 0) {
				CpsNotification[] notifications = new CpsNotification[nbNotif];
				for (int i = 0; i < nbNotif; i++) {

					// Defaults for absent keys: badge 0, and empty strings for message, sound and
					// timestamp.
					int id, badge = 0;
					String message = "", sound = "", timeStamp = "";
					JSONObject tempNotification;

					tempNotification = tags.getJSONObject(i);
					// A missing or non-integer id throws and aborts the whole result, so neither
					// "notifications" nor "last" is stored.
					id = tempNotification.getInt("id");

					if (tempNotification.has("message"))
						message = tempNotification.getString("message");

					if (tempNotification.has("badge")) {
						// Read as text, so both 3 and "3" give 3; an empty or non-numeric value
						// keeps 0.
						String badgeString = tempNotification.getString("badge");
						if (badgeString != null && !badgeString.equals("")) {

							try {
								badge = Integer.parseInt(badgeString);
							} catch (Exception e) {
								// badge non numérique : on garde 0
							}

						}
					}

					if (tempNotification.has("sound"))
						sound = tempNotification.getString("sound");
					if (tempNotification.has("timestamp"))
						timeStamp = tempNotification.getString("timestamp");

					notifications[i] = new CpsNotification();
					notifications[i].setId(id);

					notifications[i].setMessage(message);
					notifications[i].setBadge(badge);
					notifications[i].setSound(sound);
					notifications[i].setTimeStamp(timeStamp);
				}
				// Stored only after every entry has been parsed, so a failure never leaves a
				// partial array.
				extras.putParcelableArray("notifications", notifications);
			}

			if (Constants.IS_DEBUG_LIB) {
				Log.i(TAG, "Result parsed");
			}

			if (Constants.IS_DEBUG_LIB) {
				Log.i(TAG, "last:" + last);
			}
			if (Constants.IS_DEBUG_LIB) {
				Log.i(TAG, "tags:" + tags.toString());
			}

			// Stored last, so any earlier exception leaves "last" out.
			extras.putInt("last", last);

		}

		@Override
		/**
		 * Redéfinition de la méthode de parsing de la réponse.
		 * Elle appelle dans un premier temps le parsing des headers
		 * Puis appelle la méthode de parsing de réponse alternative
		 *  @param context,
		 *  @param jsResponse
		 *  @param extras
		 */
		public void parseResponse(final Context context, final JSONObject jsResponse, final Bundle extras) {
			if (jsResponse != null) {
				ResponseParser.parseHeaders(context, jsResponse);
				try {

					if (jsResponse.has("result")) {
						parseResult(jsResponse, extras);
						extras.putBoolean("gotErrorFromCps", false);
					} else if (jsResponse.has("error")) {
						parseError(jsResponse, extras);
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
		}

	};

	/* le nom de la méthode associée au parser*/
	private String methodName;

	/* Le tag de la classe pour les logs */
	private static final String TAG = ResponseParser.class.getSimpleName();

	/* Construteur de la classe */
	ResponseParser(final String methodName) {
		// PushManager finds a parser with valueOf on the constant name, not through this field.
		this.methodName = methodName;
	}

	/**
	 * Parse le résultat du message
	 * 
	 * @param jsResponse
	 *            la reponse json
	 * @param extras
	 *            les extras de la réponse
	 */
	protected abstract void parseResult(final JSONObject jsResponse, final Bundle extras) throws JSONException;

	/**
	 * Parse l'erreur de la requuete
	 * 
	 * @param jsonResponse
	 *            la reponse jsn
	 * @param extras
	 *            les exras de la réponse
	 * @throws JSONException
	 *             si l'erreur pose problème
	 */
	protected void parseError(final JSONObject jsonResponse, final Bundle extras) throws JSONException {
		// Put before reading; if code or message is missing, true stays but none of the three are
		// stored. data is optional.
		extras.putBoolean("gotErrorFromCps", true);

		JSONObject errorObj = jsonResponse.getJSONObject("error");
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
	 * Parse les Headers de la méthode
	 * 
	 * @param context
	 *            le context
	 * @param jsResponse
	 *            la réponse json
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

			// Stocker l'id dans la requête pour s'assurer que c'est la bonne réponse

			SharedPreferences.Editor pref = Prefs.get(context).edit();
			// Each parsed response overwrites the id stored from the one before.
			pref.putInt("idInRequest", id);

			pref.commit(); // Commit the edits!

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
	 * Parse la response de la requete
	 * 
	 * @param context,
	 *            le context
	 * @param jsResponse,
	 *            la réponse json
	 * @param extras,
	 *            les extras
	 */
	public abstract void parseResponse(final Context context, final JSONObject jsResponse, final Bundle extras);

}
