package com.zalrerix.androidapp;

public final class Manifest {

	public static final class permission {
		/**
		 * Used as the broadcast permission in SettingsActivity, so only senders holding it reach
		 * those receivers.
		 */
		public static final String C2D_MESSAGE="com.zalrerix.androidapp.permission.C2D_MESSAGE";
	}
}
