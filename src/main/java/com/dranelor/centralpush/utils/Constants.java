package com.dranelor.centralpush.utils;

public class Constants {
	
	/* Custom Constants*/
	public final static String SENDER_ID ="push-sender@mail.example";
	public final static String APPLICATION_JSON = "application/json";
	public final static String URL_SERVER = "https://push-server.example/";
	/**
	 * Not final: reassigning these changes which preference file and keys are used from then on.
	 */
	public static String PREF_NAME = "com.dranelor.cpPrefs";			// Shared Preferences name
	public static String DEVICE_REGISTRATION_ID = "deviceRegistrationId"; 	// Shared Preferences: registrationId for the current device
	public static String SHOULD_ASK_USER_FOR_NOTIF = "shouldAskUserForNotif";		//Shared preferences: "Do not ask user more then onece for GCM ?"
	public final static String URL_SERVER_PROD = "https://push-server.example/";
	public final static String URL_SERVER_DEV = "http://push-dev.example/";
	public static boolean IS_DEBUG_LIB =  true;
	
	public final static String INTENT_UPDATE_UI_SUFFIX = "updateUi";			//Sufix for Intent4Update
	public final static String HAS_CPS_RESPONDED = "hasCpsResponded";  		//Parameter of the intent to tell the initializer if the CPS has responded, or not
	public final static String ID_IN_REQUEST = "idInRequest";  		//Parameter to tell the init function if it should send an init request
	public final static String GOT_ERROR_MESSAGE_FROM_CPS = "gotErrorFromCps";	//Parameter to saw if was error from CPS, in the boolean success request
	
	
	
	/* WebService */
	public final static String WEBSERVICE_SUBSCRIBE_SUFFIX ="vspush/api/device_subscribe.json";
	/**
	 * Fixed from URL_SERVER when the class loads, so URL_SERVER_PROD and URL_SERVER_DEV affect no
	 * endpoint; changing URL_SERVER is what moves the requests.
	 */
	public final static String WEBSERVICE_SUBSCRIBE = URL_SERVER + WEBSERVICE_SUBSCRIBE_SUFFIX;
	public final static String WEBSERVICE_UNSUBSCRIBE_SUFFIX ="vspush/api/device_unsubscribe.json";
	public final static String WEBSERVICE_UNSUBSCRIBE= URL_SERVER + WEBSERVICE_UNSUBSCRIBE_SUFFIX;
	public final static String WEBSERVICE_HISTORY_SUFFIX ="vspush/api/device_history.json";
	public final static String WEBSERVICE_HISTORY= URL_SERVER + WEBSERVICE_HISTORY_SUFFIX;
	
	/* JSON Root Object */
	public static final String METHOD = "method";
	/**
	 * Keys of the request body built in CpsRequest.prepare(), e.g.
	 * {"method":"history","jsonrpc":"2.0","params":{...},"id":"0"}.
	 */
	public static final String JSONRPC = "jsonrpc";
	public static final String PARAMS = "params";
	public static final String REQUEST_ID = "id";
	public static final String RESULT = "result";
	public static final String ERROR = "error";
	public static final String CODE = "code";
	public static final String MESSAGE = "message";
	public final static String CONTENT_TYPE = "Content-Type";
	
	/* JSON Subscribe Request Method Object */
	public static final String SUBSCRIBE = "subscribe";
	public static final String DEVICE = "device";
	public static final String PNS = "pns";
	public static final String APP_ID = "appid";
	public static final String LANG = "lang";
	public static final String TZID = "tzid";
	
	/* JSON History Request Method Object */
	public final static String HISTORY = "history";
	/**
	 * Used both as keys in the posted params and as keys read from the map given to
	 * setApplicationParameters.
	 */
	public final static String HISTORY_FIRST = "first";
	public final static String HISTORY_LIMIT = "limit";
	public final static String LAST = "last";
	public final static String TAGS = "tags";
	
	/* JSON Unsubscribe Request Method */
	public static final String UNSUBSCRIBE = "unsubscribe";
	
	/* JSON Server Response Result Object */
	public static final String DATA = "data";
	public static final String NOTIFICATIONS = "notifications";
	
	/**
	 * Same strings as REQUEST_ID and MESSAGE, but used for fields of each notification in a
	 * response.
	 */
	public final static String NOTIFICATIONS_ID = "id";
	public final static String NOTIFICATIONS_BADGE = "badge";
	public final static String NOTIFICATIONS_MESSAGE = "message";
	public final static String NOTIFICATIONS_TIME = "timestamp";
	public final static String NOTIFICATIONS_SOUND = "sound";
	public static final String AUTH_TOKEN_TYPE = "ah";

}
