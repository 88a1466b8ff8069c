/*
 * Plugs Twitter into the generic Helper. It supplies the session class, a factory for
 * TwitterEngine, and a login helper bound to the engine in use.
 */
package com.zalrerix.androidapp.social.twitter;

import com.zalrerix.androidapp.social.LoginHelper;
import com.zalrerix.androidapp.social.helper.Helper;

public class Twitter extends Helper<TwitterSession, TwitterEngine> {

	/**
	 * All three resource ids pass unchanged to Helper.
	 */
	public Twitter(int configurationResourceId, int progressTitleResourceId,
			int progressMessageResourceId) {
		super(configurationResourceId, progressTitleResourceId,
				progressMessageResourceId);
	}

	@Override
	protected Class<TwitterSession> getSessionClass() {
		return TwitterSession.class;
	}

	@Override
	protected TwitterEngine newEngine() {
		// A new engine on every call, built with no arguments.
		return new TwitterEngine();
	}

	/**
	 * The login helper fetches its OAuth tokens through this helper's engine, so create() must
	 * have run first.
	 */
	@Override
	public LoginHelper<TwitterSession> newLoginHelper() {
		return new TwitterLoginHelper(getEngine());
	}
}
