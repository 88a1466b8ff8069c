/*
 * Builds a JSON-RPC style POST request for one of three push-server calls: subscribe, unsubscribe
 * or history. The constructor picks the endpoint URL and method name. The setters fill a shared
 * parameter map, which prepare() alone reads. prepare() serialises the method, protocol version,
 * params and a fixed id into a UTF-8 body with a JSON Content-Type header, so setters must run
 * before it.
 */
package com.dranelor.centralpush.request;

import android.util.Log;

import com.dranelor.base.http.JSONRequest;
import com.dranelor.base.http.RequestType;
import com.dranelor.centralpush.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class CpsRequest extends JSONRequest{
	
	private final String TAG = getClass().getSimpleName();
	/**
	 * String.valueOf(2.0) gives "2.0", so the version is sent as a string.
	 */
	private final String JSONProtocolVersion = String.valueOf(2.0);
	private HashMap<String, String> jsonParams = new HashMap<String, String>();
	private String method;
	
	/**
	 * An unrecognised method leaves the URL empty and this.method null; a null argument throws
	 * NullPointerException from equals.
	 */
	public CpsRequest(String method) {
		super("", RequestType.POST);
		/* Set url request based on the request method */
		if (method.equals(Constants.SUBSCRIBE)) {
			setUrl(Constants.WEBSERVICE_SUBSCRIBE);
			this.method = Constants.SUBSCRIBE;
			
		} else if (method.equals(Constants.UNSUBSCRIBE)) {
			setUrl(Constants.WEBSERVICE_UNSUBSCRIBE);
			this.method = Constants.UNSUBSCRIBE;

		} else if (method.equals(Constants.HISTORY)) {
			setUrl(Constants.WEBSERVICE_HISTORY);
			this.method = Constants.HISTORY;	
		}
	}

	/**
	 * Returns false for an unknown method or a JSON or encoding failure, yet the body and headers
	 * are still set in every case.
	 */
	@Override
	public boolean prepare() {
		/* Method used to prepare the request to be sent */
		boolean isPrepared = true;
		if (this.method == null)
			isPrepared = false;
		else if (!method.equals(Constants.SUBSCRIBE) && !method.equals(Constants.UNSUBSCRIBE) && !method.equals(Constants.HISTORY)) 
			isPrepared = false;
		/* Prepare the request jSon */
		JSONObject jsonRoot = new JSONObject();
		try {
			
			// With a null method, JSONObject.put removes the key, so the body then has no "method"
			// field.
			jsonRoot.put(Constants.METHOD, method);
			jsonRoot.put(Constants.JSONRPC, JSONProtocolVersion);
			
			// The map is copied here, so values set after this call are only sent if prepare()
			// runs again.
			JSONObject jsonMapParam = new JSONObject(jsonParams);
			jsonRoot.put(Constants.PARAMS, jsonMapParam);
			
			// Every request carries the same id, the string "0".
			jsonRoot.put(Constants.REQUEST_ID,"0");
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			isPrepared = false;
		}
		try {
			setBufferToPost(jsonRoot.toString().getBytes("UTF-8"));
			Log.i(TAG, "sent  = " + jsonRoot.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			isPrepared = false;
		}
		BasicHeader[] header = {new BasicHeader(Constants.CONTENT_TYPE, Constants.APPLICATION_JSON)};
		setHeaders(header);
		return isPrepared;
	}
	
	public void setDeviceId(String deviceId) {
		jsonParams.put(Constants.DEVICE, deviceId);
	}
	
	public void setPns(String pns) {
		jsonParams.put(Constants.PNS, pns);
	}
	
	public void setAppId(String packageName) {
		jsonParams.put(Constants.APP_ID, packageName);
	}
	
	public void setLanguage(String lang) {
		jsonParams.put(Constants.LANG, lang);
	}
	
	public void setTimeZone(String timeZone) {
		jsonParams.put(Constants.TZID, timeZone);
	}
	
	/**
	 * Only history requests take first and limit from the map; other methods and null maps leave
	 * the params unchanged.
	 */
	public void setApplicationParameters(Map<String, String> params) {
		if(params != null && Constants.HISTORY.equals(method)) {
		setFirst(params.get(Constants.HISTORY_FIRST));
		setLimit(params.get(Constants.HISTORY_LIMIT));
		}
	}

	/**
	 * A null value is skipped, so any earlier value for the key stays in the params.
	 */
	public void setFirst(String first) {
		if (first != null) {
			jsonParams.put(Constants.HISTORY_FIRST, first);
		}
		
	}

	public void setLimit(String limit) {
		if (limit != null) {
			jsonParams.put(Constants.HISTORY_LIMIT, limit);
		}	
	}
	
}
