/*
 * Defines callbacks for each stage of a login attempt on a Session, plus three ready-made
 * implementations. Default does nothing, so it can be overridden one stage at a time. Logger
 * writes each stage to the Android log. Wrapper forwards every call to a list of other listeners,
 * so several listeners can be supplied where one is expected. A failure carries a SocialException;
 * every other stage passes only the session.
 */
package com.zalrerix.androidapp.social;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public interface LoginListener<S extends Session> {

	void onLoginStarted(S session);

	void onLoginFormLoaded(S session);

	void onLoginFormSubmitted(S session);

	void onLoginFinished(S session);

	void onLoginFailed(S session, SocialException exception);

	void onLoginCanceled(S session);

	/**
	 * Every method is empty, so a subclass overrides just the stages it needs.
	 */
	public static class Default<S extends Session> implements LoginListener<S> {

		@Override
		public void onLoginStarted(S session) {
		}

		@Override
		public void onLoginFormLoaded(S session) {
		}

		@Override
		public void onLoginFormSubmitted(S session) {
		}

		@Override
		public void onLoginFinished(S session) {
		}

		@Override
		public void onLoginFailed(S session, SocialException exception) {
		}

		@Override
		public void onLoginCanceled(S session) {
		}
	}

	/**
	 * Writes one log line per stage, at the level and tag given to the constructor. The level goes
	 * straight to Log.println, so it should be one of the Log priority constants, such as
	 * Log.DEBUG.
	 */
	public static class Logger<S extends Session> implements LoginListener<S> {

		private final String logTag;
		private final int logLevel;

		public Logger(int logLevel, String logTag) {
			this.logLevel = logLevel;
			this.logTag = logTag;
		}

		/**
		 * Hook for how a session appears in messages. Returning null makes the concatenated
		 * message read "null".
		 */
		protected String toString(S session) {
			return session == null ? null : session.toString();
		}

		private void log(String message) {
			Log.println(logLevel, logTag, message);
		}

		/**
		 * A failure produces two log entries: the message first, then the exception's stack trace.
		 */
		private void log(String message, Throwable exception) {
			Log.println(logLevel, logTag, message);
			Log.println(logLevel, logTag, Log.getStackTraceString(exception));
		}

		@Override
		public void onLoginStarted(S session) {
			log("login started: " + toString(session));
		}

		@Override
		public void onLoginFormLoaded(S session) {
			log("login form loaded: " + toString(session));
		}

		@Override
		public void onLoginFormSubmitted(S session) {
			log("login form submitted: " + toString(session));
		}

		@Override
		public void onLoginFinished(S session) {
			log("login finished: " + toString(session));
		}

		@Override
		public void onLoginFailed(S session, SocialException exception) {
			log("login failed: " + toString(session), exception);
		}

		@Override
		public void onLoginCanceled(S session) {
			log("login canceled: " + toString(session));
		}
	}

	/**
	 * Listeners are called in the order they were added. A listener added twice is called twice,
	 * and removeListener drops only its first occurrence.
	 */
	public static class Wrapper<S extends Session> implements LoginListener<S> {

		private final List<LoginListener<S>> listeners = new ArrayList<LoginListener<S>>();

		public Wrapper() {
		}

		/**
		 * No lock is taken here because the object is not yet shared.
		 */
		public Wrapper(LoginListener<S>... listeners) {
			this.listeners.addAll(Arrays.asList(listeners));
		}

		public void addListener(LoginListener<S> listener) {
			synchronized (listeners) {
				listeners.add(listener);
			}
		}

		public void removeListener(LoginListener<S> listener) {
			synchronized (listeners) {
				listeners.remove(listener);
			}
		}

		/**
		 * Each dispatch iterates over a snapshot taken under the lock. A callback can therefore
		 * add or remove listeners without a ConcurrentModificationException, and no callback runs
		 * while the lock is held. Changes made during a dispatch apply from the next event.
		 */
		private List<LoginListener<S>> copyListeners() {
			synchronized (listeners) {
				return new ArrayList<LoginListener<S>>(listeners);
			}
		}

		@Override
		public void onLoginStarted(S session) {
			for (LoginListener<S> listener : copyListeners()) {
				listener.onLoginStarted(session);
			}
		}

		@Override
		public void onLoginFormLoaded(S session) {
			for (LoginListener<S> listener : copyListeners()) {
				listener.onLoginFormLoaded(session);
			}
		}

		@Override
		public void onLoginFormSubmitted(S session) {
			for (LoginListener<S> listener : copyListeners()) {
				listener.onLoginFormSubmitted(session);
			}
		}

		@Override
		public void onLoginFinished(S session) {
			for (LoginListener<S> listener : copyListeners()) {
				listener.onLoginFinished(session);
			}
		}

		@Override
		public void onLoginFailed(S session, SocialException exception) {
			for (LoginListener<S> listener : copyListeners()) {
				listener.onLoginFailed(session, exception);
			}
		}

		@Override
		public void onLoginCanceled(S session) {
			for (LoginListener<S> listener : copyListeners()) {
				listener.onLoginCanceled(session);
			}
		}
	}
}
