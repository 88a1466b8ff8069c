/*
 * Runs Twitter's three-step OAuth login on top of the LoginHelper flow. prepareLoginUrl asks the
 * engine for a request token and builds the authorize page URL. processUrl watches the web view
 * for the callback redirect and keeps its verifier. postprocessing trades the token, its secret
 * and the verifier for an access token pair, which it stores in the session. The three fields
 * carry state between these steps, so postprocessing relies on both earlier steps having run on
 * this same instance. A refusal or a malformed callback is reported through fail instead of a
 * verifier.
 */
package com.zalrerix.androidapp.social.twitter;

import android.net.Uri;
import android.webkit.WebView;

import com.zalrerix.androidapp.social.LoginHelper;
import com.zalrerix.androidapp.social.SocialException;

public class TwitterLoginHelper extends LoginHelper<TwitterSession> {

	private static final String AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";

	/**
	 * Performs the signed token requests. Its replies arrive as a Uri, and the fields are read
	 * from its query parameters.
	 */
	private final TwitterEngine engine;

	/**
	 * Request token pair from prepareLoginUrl, and the verifier captured by processUrl. All
	 * three are exchanged for the access token in postprocessing.
	 */
	private String requestToken;

	private String requestTokenSecret;

	private String verifier;

	public TwitterLoginHelper(TwitterEngine engine) {
		this.engine = engine;
	}

	@Override
	protected String prepareLoginUrl(TwitterSession session) throws Exception {

		// The token and its secret are kept on the instance. The secret is never sent to the page
		// and is needed only later, in the access-token exchange.
		Uri reply = engine.requestToken(session);
		requestToken = reply.getQueryParameter("oauth_token");
		requestTokenSecret = reply.getQueryParameter("oauth_token_secret");

		// The user authorizes this request token on the login page, e.g.
		// "https://api.twitter.com/oauth/authorize?oauth_token=X".
		return Uri.parse(AUTHORIZE_URL).buildUpon()
				.appendQueryParameter("oauth_token", requestToken).build()
				.toString();
	}

	@Override
	protected boolean processUrl(WebView view, TwitterSession session,
			String url) {

		// Only redirects to the callback URL are inspected. Returns true only when a verifier was
		// captured.
		if (url.startsWith(session.getCallbackUrl())) {
			Uri uri = Uri.parse(url);

			// A callback carrying a verifier wins even if it also has other parameters. The
			// verifier is only stored here; the exchange happens later, in postprocessing.
			String verifier = uri.getQueryParameter("oauth_verifier");
			if (verifier != null) {
				this.verifier = verifier;
				return true;

			} else if (uri.getQueryParameter("denied") != null) {
				// The user's refusal comes back as "denied=<request token>".
				fail(new SocialException(SocialException.ErrorCode.USER_DENIED));

			} else {
				fail(new SocialException(SocialException.ErrorCode.UNEXPECTED,
						"no oauth_verifier in " + url));
			}
		}
		// Non-callback URLs and callbacks that ended in fail both return false.
		return false;
	}

	@Override
	protected boolean shouldOverride(WebView view, TwitterSession session,
			String url) {

		// Twitter pages load in the same view. Other hosts are handed to startViewActivity. The
		// method still returns false.
		String host = Uri.parse(url).getHost();
		// A URL without a host, such as about:blank, also goes to startViewActivity.
		// mobile.twitter.com passes the suffix test, but a host like mytwitter.com fails both
		// tests, because the suffix check needs the leading dot.
		if (host == null
				|| !(host.equals("twitter.com") || host.endsWith(".twitter.com"))) {
			startViewActivity(Uri.parse(url));
		}
		return false;
	}

	@Override
	protected boolean isLoginFormUrl(String url) {
		// The authorize page carries the login form.
		return url.startsWith(AUTHORIZE_URL);
	}

	@Override
	protected void postprocessing(TwitterSession session) throws Exception {

		// Uses the request token pair from prepareLoginUrl and the verifier from processUrl. If
		// either step did not run, null values are passed to the engine.
		Uri reply = engine.accessToken(session, requestToken,
				requestTokenSecret, verifier);
		// An absent token becomes null, and isLoggedIn is false.
		session.setAccessToken(reply.getQueryParameter("oauth_token"));
		session.setAccessTokenSecret(reply
				.getQueryParameter("oauth_token_secret"));
	}
}
