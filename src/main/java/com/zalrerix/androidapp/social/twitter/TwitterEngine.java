/*
 * Talks to the Twitter API with OAuth 1.0a signed requests. Each public call builds a request
 * against ENDPOINT and passes it through sign. sign computes an HMAC-SHA1 signature over the
 * method, the base URL and the sorted parameters, then attaches the Authorization header.
 * executeRequest sends the request through the inherited execute. requestToken and accessToken are
 * steps one and three of the login and return the form reply as a Uri. statusesUpdate posts a
 * tweet with the access token held by the session. Nothing is cached between calls; the session
 * supplies every key and secret.
 */
package com.zalrerix.androidapp.social.twitter;

import android.net.Uri;
import android.util.Base64;

import com.zalrerix.androidapp.social.HttpEngine;
import com.zalrerix.androidapp.social.HttpRequestBuilder;
import com.zalrerix.androidapp.social.SocialException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterEngine extends HttpEngine {

	/**
	 * The trailing slash lets relative paths such as "oauth/request_token" resolve under the host.
	 */
	private static final Uri ENDPOINT = Uri.parse("https://api.twitter.com/");

	/**
	 * Sent as oauth_signature_method, it must agree with the HmacSHA1 algorithm used to compute
	 * the signature.
	 */
	private static final String SIGNATURE_METHOD = "HMAC-SHA1";

	public TwitterEngine() {
	}

	/**
	 * A fresh builder for every request.
	 */
	private HttpRequestBuilder createBuilder() {
		return new HttpRequestBuilder(ENDPOINT);
	}

	/**
	 * RFC 3986 percent-encoding required by OAuth 1.0a: only letters, digits and "-._~" stay as
	 * they are, so a space becomes %20 (not "+") and "*" becomes %2A.
	 */
	private static String encode(String value) {
		try {
			// URLEncoder does form encoding, so "a b*~" first gives "a+b*%7E" and the three
			// replacements turn that into "a%20b%2A~". A literal "+" has already become "%2B", so
			// only spaces are affected.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20")
					.replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException ex) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new RuntimeException("UTF-8 is not supported");
		}
	}

	/**
	 * Adds the "Authorization: OAuth ..." header to a built request. The HMAC-SHA1 signature
	 * covers the oauth_* values and every query and form parameter of the request. The key is the
	 * consumer secret and the token secret joined by "&"; token and tokenSecret are null before
	 * any token exists (request token step). extra holds further oauth_* names and values in
	 * pairs, e.g. "oauth_callback", url.
	 */
	private HttpUriRequest sign(TwitterSession session, HttpUriRequest request,
			String token, String tokenSecret, String... extra)
			throws IOException {

		List<NameValuePair> oauth = new ArrayList<NameValuePair>();
		oauth.add(new BasicNameValuePair("oauth_consumer_key", session
				.getConsumerKey()));
		// 32 hex characters, random per request, so two requests made in the same second still
		// differ.
		oauth.add(new BasicNameValuePair("oauth_nonce", UUID.randomUUID()
				.toString().replace("-", "")));
		oauth.add(new BasicNameValuePair("oauth_signature_method",
				SIGNATURE_METHOD));
		// Integer division drops the milliseconds, giving whole seconds.
		oauth.add(new BasicNameValuePair("oauth_timestamp", String
				.valueOf(System.currentTimeMillis() / 1000)));
		oauth.add(new BasicNameValuePair("oauth_version", "1.0"));
		// Left out entirely during the request-token step, not sent as an empty value.
		if (token != null) {
			oauth.add(new BasicNameValuePair("oauth_token", token));
		}
		// Reads extra two at a time; a trailing unpaired element is ignored.
		for (int i = 0; i + 1 < extra.length; i += 2) {
			oauth.add(new BasicNameValuePair(extra[i], extra[i + 1]));
		}

		// All parameters, encoded, then sorted by name and value.
		List<String[]> parameters = new ArrayList<String[]>();
		// Works on a copy, so the oauth list keeps only the oauth_* pairs that the header needs.
		List<NameValuePair> all = new ArrayList<NameValuePair>(oauth);
		// Query parameters of the URL are also signed.
		all.addAll(URLEncodedUtils.parse(request.getURI(), "UTF-8"));
		if (request instanceof HttpEntityEnclosingRequest) {
			// The builder's form entity is a string, so reading it here leaves it sendable.
			HttpEntity entity = ((HttpEntityEnclosingRequest) request)
					.getEntity();
			// Only form-urlencoded bodies join the signature; any other body content is left out
			// of it.
			if (entity != null && URLEncodedUtils.isEncoded(entity)) {
				all.addAll(URLEncodedUtils.parse(entity));
			}
		}
		for (NameValuePair nvp : all) {
			// Names and values are encoded before sorting, as OAuth requires, so the order is that
			// of the encoded text.
			parameters.add(new String[] { encode(nvp.getName()),
					encode(nvp.getValue()) });
		}
		Collections.sort(parameters, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				// After encoding, everything is ASCII, so compareTo follows byte order. A tie on
				// the name, as with a repeated parameter, falls back to the value.
				int result = a[0].compareTo(b[0]);
				return result != 0 ? result : a[1].compareTo(b[1]);
			}
		});
		StringBuilder normalized = new StringBuilder();
		for (String[] parameter : parameters) {
			if (normalized.length() > 0) {
				normalized.append('&');
			}
			// Joined as, for example, "oauth_nonce=abc&status=Hello%20world".
			normalized.append(parameter[0]).append('=').append(parameter[1]);
		}

		// The base URL is the request URL without its query, e.g.
		// "https://api.twitter.com/oauth/request_token".
		String url = request.getURI().toString();
		int query = url.indexOf('?');
		if (query >= 0) {
			// The query is dropped because its parameters already went into the normalized string;
			// "…/x.json?a=1" becomes "…/x.json".
			url = url.substring(0, query);
		}
		// The normalized string is encoded a second time here, so each "&" and "=" inside it
		// becomes %26 and %3D, and an encoded space %20 becomes %2520.
		String base = request.getMethod() + "&" + encode(url) + "&"
				+ encode(normalized.toString());
		// With no token secret, the key still ends in "&".
		String key = encode(session.getConsumerSecret()) + "&"
				+ (tokenSecret == null ? "" : encode(tokenSecret));

		String signature;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			// An HMAC-SHA1 digest is 20 bytes, which is 28 Base64 characters. NO_WRAP keeps them
			// on one line, as a header value needs.
			signature = Base64.encodeToString(
					mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (GeneralSecurityException ex) {
			// Turned into IOException, so callers handle one checked type for both signing and
			// sending failures.
			throw new IOException("cannot sign request: " + ex);
		}

		// Only the oauth_* values go into the header, each as name="encoded value".
		StringBuilder header = new StringBuilder("OAuth ");
		// The header takes only the oauth pairs, in insertion order, not the sorted list. The
		// request's own parameters stay in the URL or the body.
		for (NameValuePair nvp : oauth) {
			header.append(encode(nvp.getName())).append("=\"")
					.append(encode(nvp.getValue())).append("\", ");
		}
		// The signature is encoded once more because Base64 can contain "+", "/" and "=".
		header.append("oauth_signature=\"").append(encode(signature))
				.append('"');
		// addHeader appends rather than replacing, so each request must be signed exactly once.
		request.addHeader("Authorization", header.toString());
		return request;
	}

	/**
	 * Only status 200 is accepted. Any other status becomes an UNEXPECTED SocialException carrying
	 * the code and reason phrase, e.g. "HTTP 401: Unauthorized".
	 */
	private String executeRequest(HttpUriRequest request) throws IOException,
			SocialException {

		HttpResponse response = execute(request);
		StatusLine statusLine = response.getStatusLine();
		// Any other 2xx status, such as 201, also counts as a failure here.
		if (statusLine.getStatusCode() == 200) {

			HttpEntity httpEntity = response.getEntity();
			try {
				return EntityUtils.toString(httpEntity, "UTF-8");
			} finally {
				// Consumes the entity even when reading throws, so the connection can be reused.
				httpEntity.consumeContent();
			}

		} else {
			throw new SocialException(SocialException.ErrorCode.UNEXPECTED,
					String.format("HTTP %d: %s", statusLine.getStatusCode(),
							statusLine.getReasonPhrase()));
		}
	}

	/**
	 * The token endpoints answer form-encoded, e.g. "oauth_token=X&oauth_token_secret=Y".
	 * Parsing the reply as a query lets the caller read each value; an absent one reads as null.
	 */
	private Uri executeFormRequest(HttpUriRequest request) throws IOException,
			SocialException {
		String encoded = executeRequest(request);
		// trim removes a trailing newline that would otherwise end up in the last value. For
		// "oauth_token=X&oauth_token_secret=Y", reading oauth_token_secret gives "Y".
		return new Uri.Builder().encodedQuery(encoded.trim()).build();
	}

	/**
	 * OAuth step 1: asks for a request token that will come back to the session's callback URL.
	 * The reply holds oauth_token, oauth_token_secret and oauth_callback_confirmed.
	 */
	public Uri requestToken(TwitterSession session) throws SocialException,
			IOException {

		// A POST with no parameters of its own; the callback travels only in the Authorization
		// header.
		HttpUriRequest request = createBuilder().post("oauth/request_token")
				.build();

		// There is no token or secret yet, so the signing key is the encoded consumer secret
		// followed by "&".
		return executeFormRequest(sign(session, request, null, null,
				"oauth_callback", session.getCallbackUrl()));
	}

	/**
	 * OAuth step 3: trades the authorized request token and the verifier for an access token. The
	 * reply holds oauth_token, oauth_token_secret, user_id and screen_name.
	 */
	public Uri accessToken(TwitterSession session, String requestToken,
			String requestTokenSecret, String verifier) throws SocialException,
			IOException {

		HttpUriRequest request = createBuilder().post("oauth/access_token")
				.build();

		// The request token and its secret sign this call in place of an access token.
		return executeFormRequest(sign(session, request, requestToken,
				requestTokenSecret, "oauth_verifier", verifier));
	}

	/**
	 * The session must already hold the access token and secret from accessToken. If they are
	 * null, the request is signed as if no token existed.
	 */
	public void statusesUpdate(TwitterSession session, String status)
			throws SocialException, IOException {

		HttpUriRequest request = createBuilder()
				.post("1.1/statuses/update.json")
				.param("status", status, false).build();

		sign(session, request, session.getAccessToken(),
				session.getAccessTokenSecret());

		try {
			// The reply, the posted status, is parsed only to check that it is JSON. A 200
			// response with a non-JSON body still fails.
			new JSONObject(executeRequest(request));

		} catch (JSONException exception) {
			throw new IOException("cannot parse JSON" + exception);
		}
	}
}
