/*
 * Sends one HTTP request whose reply must be a JSON object, and records how it went. A subclass
 * fills url, headers and body through the setters. start() then builds a one-off Apache HttpClient
 * and sends the request with the verb named by requestType. It leaves the answer in responseObject
 * and the outcome in state, which the getters read. Each run of start() overwrites both fields, so
 * the same object can be sent again.
 */
package com.dranelor.base.http;

import android.util.Log;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * A request whose answer is a JSON object. Subclasses set the url, the headers and the body in
 * prepare(); start() then sends it synchronously on the calling thread.
 */
public abstract class JSONRequest {

	/**
	 * The log tag is the simple name of the concrete subclass, so each log line shows which
	 * request failed.
	 */
	private final String TAG = getClass().getSimpleName();
	private String url;
	private final RequestType requestType;
	private Header[] headers;
	private byte[] bufferToPost;
	/**
	 * Null until start() has run.
	 */
	private RequestState state;
	private JSONObject responseObject;

	/**
	 * @param url
	 *            the target url; may be replaced later with setUrl
	 * @param requestType
	 *            the HTTP method used by start()
	 */
	public JSONRequest(String url, RequestType requestType) {
		this.url = url;
		this.requestType = requestType;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}

	public void setBufferToPost(byte[] bufferToPost) {
		this.bufferToPost = bufferToPost;
	}

	/**
	 * Prepares the url, headers and body of the request.
	 * 
	 * @return true when the request is ready to be sent
	 */
	public abstract boolean prepare();

	/**
	 * Sends the request and waits for the answer. Never throws: any failure (network, status
	 * other than 2xx, body that is not a JSON object, or a runtime exception such as a network
	 * call on the main thread) ends in FINISHED_BY_ERROR with no response object.
	 */
	public void start() {
		// Cleared first, so a failing rerun never leaves the previous answer readable.
		responseObject = null;
		HttpClient client = null;
		try {
			client = new DefaultHttpClient();
			// The anonymous subclass uses the enum constant's name as the verb and still allows a
			// body, so POST gives "POST".
			HttpEntityEnclosingRequestBase request = new HttpEntityEnclosingRequestBase() {
				@Override
				public String getMethod() {
					return requestType.name();
				}
			};
			// A malformed url makes URI.create throw IllegalArgumentException, which the catch
			// turns into FINISHED_BY_ERROR.
			request.setURI(URI.create(url));
			if (headers != null)
				request.setHeaders(headers);
			if (bufferToPost != null)
				request.setEntity(new ByteArrayEntity(bufferToPost));

			HttpResponse response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			// The body is read before the status check, so the entity is consumed whatever the
			// status. A null body makes the JSONObject constructor below throw.
			String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
			if (statusCode < 200 || statusCode >= 300)
				throw new Exception("HTTP status " + statusCode);
			responseObject = new JSONObject(body);
			state = RequestState.FINISHED_NORMALY;
		} catch (Exception e) {
			Log.e(TAG, "Request to " + url + " failed", e);
			responseObject = null;
			state = RequestState.FINISHED_BY_ERROR;
		} finally {
			// Each call makes its own client, so shutting down its connection manager frees every
			// connection it opened, whether the call succeeded or failed.
			if (client != null)
				client.getConnectionManager().shutdown();
		}
	}

	public RequestState getState() {
		return state;
	}

	/**
	 * @return the parsed answer, or null unless the state is FINISHED_NORMALY
	 */
	public JSONObject getResponseObject() {
		return responseObject;
	}
}
