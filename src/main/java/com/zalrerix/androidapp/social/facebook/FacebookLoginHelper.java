/*
 * Runs a Facebook OAuth login in a WebView for the LoginHelper base. It opens the mobile OAuth
 * dialog for the session's app and permissions, watches loaded URLs for the callback, and keeps
 * the authorization code from it. postprocessing then trades that code and the app secret for an
 * access token stored in the session. postprocessing therefore depends on processUrl having
 * captured a code first.
 */
package com.zalrerix.androidapp.social.facebook;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.zalrerix.androidapp.social.LoginHelper;
import com.zalrerix.androidapp.social.SocialException;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.util.EntityUtils;

public class FacebookLoginHelper extends LoginHelper<FacebookSession> {

	/**
	 * Set by processUrl and read by postprocessing.
	 */
	private String code;

	@Override
	protected void initCookies(Context context, FacebookSession session) {

		// Sets a locale cookie for the mobile site, such as "locale=en_US" on a US English device,
		// then syncs it so the WebView can see it.
		CookieSyncManager.createInstance(context);

		Locale locale = Locale.getDefault();
		String cookie = "locale=" + locale.getLanguage() + "_"
				+ locale.getCountry();

		CookieManager.getInstance().setCookie("m.facebook.com", cookie);
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * scope is left out when there are no permissions. Permissions {"email","user_likes"} give
	 * scope=email,user_likes.
	 */
	@Override
	protected String prepareLoginUrl(FacebookSession session) {
		String[] permissions = session.getPermissions();

		Uri.Builder builder = new Uri.Builder().scheme("https")
				.authority("m.facebook.com").appendPath("dialog")
				.appendPath("oauth")
				.appendQueryParameter("client_id", session.getApplicationId())
				.appendQueryParameter("redirect_uri", session.getCallbackUrl());

		if (permissions != null && permissions.length > 0) {
			builder.appendQueryParameter("scope",
					TextUtils.join(",", permissions));
		}

		return builder.build().toString();
	}

	/**
	 * Returns true only when a callback URL carries a code. An error of access_denied fails with
	 * USER_DENIED. Any other callback without a code fails with UNEXPECTED, listing the error,
	 * reason and description. URLs that do not start with the callback return false.
	 */
	@Override
	protected boolean processUrl(WebView view, FacebookSession session,
			String url) {

		if (url.startsWith(session.getCallbackUrl())) {
			Uri uri = Uri.parse(url);

			String code = uri.getQueryParameter("code");
			if (code != null) {
				this.code = code;
				return true;

			} else {
				String error = uri.getQueryParameter("error");
				if ("access_denied".equals(error)) {
					fail(new SocialException(
							SocialException.ErrorCode.USER_DENIED));

				} else {
					String errorReason = uri.getQueryParameter("error_reason");
					String errorDescription = uri
							.getQueryParameter("error_description");

					fail(new SocialException(
							SocialException.ErrorCode.UNEXPECTED, String
									.format("error:%s\nreason:%s\ndescription:%s",
											error, errorReason,
											errorDescription)));
				}
			}
		}
		return false;
	}

	/**
	 * Loading /home.php on the mobile site restarts the OAuth dialog. URLs on any other host go to
	 * startViewActivity, yet the method still returns false for them.
	 */
	@Override
	protected boolean shouldOverride(WebView view, FacebookSession session,
			String url) {

		Uri uri = Uri.parse(url);
		if ("m.facebook.com".equals(uri.getAuthority())) {
			if ("/home.php".equals(uri.getPath())) {
				view.loadUrl(prepareLoginUrl(session));
				return true;
			}
		} else {
			startViewActivity(uri);
		}
		return false;
	}

	@Override
	protected boolean isLoginFormUrl(String url) {
		// Matches only the http form of the login page address.
		return url.startsWith("http://m.facebook.com/login.php");
	}

	@Override
	protected void postprocessing(FacebookSession session) throws Exception {

		// The reply is read as form-encoded text and parsed as a query string. If it has no
		// access_token, the token is set to null and isLoggedIn stays false.
		Uri uri = Uri.parse("https://graph.facebook.com/oauth/access_token")
				.buildUpon()
				.appendQueryParameter("client_id", session.getApplicationId())
				.appendQueryParameter("client_secret",
						session.getApplicationSecret())
				.appendQueryParameter("redirect_uri", session.getCallbackUrl())
				.appendQueryParameter("code", code).build();

		InputStream stream = null;
		try {
			stream = new URL(uri.toString()).openStream();
			BasicHttpEntity entity = new BasicHttpEntity();
			entity.setContent(stream);
			String encoded = EntityUtils.toString(entity);
			Uri accessUri = new Uri.Builder().encodedQuery(encoded).build();
			session.setAccessToken(accessUri.getQueryParameter("access_token"));

		} finally {
			// The stream is closed even when reading fails.
			if (stream != null) {
				stream.close();
			}
		}
	}
}
