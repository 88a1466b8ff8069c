/*
 * A static entry point for hit tracking. init creates one shared instance holding the site ids and
 * starts RequestSender's loop on a new thread. tagPage and tagAction turn a name into a query
 * string, build an OnlineRequest with fresh phone data and orientation, and queue it. terminate
 * queues END_SIGNAL, which stops the loop after saving queued hits. A later init or
 * restartXitiThread starts the loop again.
 */
package com.zalrerix.androidapp.xiti;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.zalrerix.androidapp.backend.LogUtils;

import java.net.URLEncoder;

public class XitiTag {
	
	private static final String TAG = LogUtils.getLogTag(XitiTag.class);

	public enum XitiTagActionType {
		/**
		 * Each trailing comment gives the letter that stringForActionType returns for that type.
		 */
		XitiTagActionTypeAction, // = @"A",
		XitiTagActionTypeExit, // = @"S",
		XitiTagActionTypeNavigation, // = @"N",
		XitiTagActionTypeDownload // = @"T"
	}

	/**
	 * The first init sets this field, and later calls keep its ids.
	 */
	private static XitiTag instance = null;

	private static void checkXitiInitialized() {
		if (instance == null) {
			throw new IllegalStateException("Xiti tag must be initialized before use.");
		}
	}

	public static XitiTag init(Context context, int subdomainResId, int siteIdResId) {
		Resources res = context.getResources();
		return init(context, 
				res.getString(subdomainResId),
				res.getString(siteIdResId), 
				null);
	}

	public static XitiTag init(Context context, int subdomainResId,
			int siteIdResId, int subsiteIdResId) {
		Resources res = context.getResources();
		return init(context, 
				res.getString(subdomainResId), 
				res.getString(siteIdResId),
				res.getString(subsiteIdResId));
	}

	/**
	 * Later calls ignore new ids. The flag starts out true, so the restart check right after a
	 * first start does not launch a second thread.
	 */
	public static XitiTag init(Context context, String subdomain, String siteId,
			String subsiteId) {
		if (instance == null) {
			instance = new XitiTag(context, subdomain, siteId, subsiteId);
			new Thread(instance.requestSender).start();
		}
		restartXitiThread();
		return instance;
	}

	// starts the sender thread again if it has stopped
	public static void restartXitiThread() {
		// The flag turns false only once END_SIGNAL has been handled. A terminate that is queued
		// but not yet handled still reads as running.
		if (instance != null && !instance.requestSender.isThreadRunning()) {
			Log.d(TAG, "Sender Thread restarted");
			new Thread(instance.requestSender).start();
		}
	}

	private Context context;
	private String subdomain;
	private String siteId;
	private String subsiteId;
	private RequestSender requestSender;

	private XitiTag(Context context, String subdomain, String siteId, String subsiteId) {
		this.context = context;
		this.subdomain = subdomain;
		this.siteId = siteId;
		this.subsiteId = subsiteId;
		requestSender = new RequestSender(new XitiDatabase(context));
	}

	/*************************************************************************
	 *
	 * Builds a hit request for Xiti. The phone is used to fill the necessary
	 * information fields.
	 *
	 *************************************************************************/
	private XitiRequest buildRequest(String toAppend) {
		// Every orientation except landscape, including undefined, maps to "1".
		int currentOrientation = context.getResources().getConfiguration().orientation;
		String orientation = "1";
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = "2";
		}

		Log.d(TAG, "Orientation is: " + orientation);
		// Phone data is rebuilt for every hit, and the time is taken when the hit is built, not
		// when it is sent.
		return new OnlineRequest(subdomain, siteId, subsiteId,
				new PhoneInformation(context), System.currentTimeMillis(), orientation, toAppend);
	}

	private void launchRequest(String toAppend) {
		XitiTagOperation xitiTagOperation = new XitiTagOperation(buildRequest(toAppend));
		requestSender.addOperation(xitiTagOperation);
	}

	private static String stringForActionType(XitiTagActionType actionType) {
		String result = "N";
		// A null type throws NullPointerException here, and tagAction does not catch it.
		switch (actionType) {
		case XitiTagActionTypeAction:
			result = "A";
			break;
		case XitiTagActionTypeDownload:
			result = "T";
			break;
		case XitiTagActionTypeExit:
			result = "S";
			break;
		case XitiTagActionTypeNavigation:
			result = "N";
			break;
		}
		return result;
	}

	public static void tagAction(String action, XitiTagActionType actionType) {
		try {
			checkXitiInitialized();
			// Spaces become underscores; the rest is URL-encoded so it stays one parameter value.
			action = URLEncoder.encode(action.replace(" ", "_"));
			// For example, "Buy now" with the action type gives "p=Buy_now&clic=A".
			instance.launchRequest("p=" + action + "&clic=" + stringForActionType(actionType));
		} catch (IllegalStateException e) {
			Log.e(TAG, "Xiti not initialized during tagAction: " + action, e);
		}
	}

	public static void tagPage(String page) {
		try {
			checkXitiInitialized();
			page = URLEncoder.encode(page.replace(" ", "_"));
			// For example, "Home page" gives "p=Home_page".
			instance.launchRequest("p=" + page);
		} catch (IllegalStateException e) {
			Log.e(TAG, "Xiti not initialized during tagPage: " + page, e);
		}
	}

	public static void terminate() {
		// Unlike the tag methods, this throws IllegalStateException when init has not run.
		checkXitiInitialized();
		// Hits queued before the signal are still sent first, and hits queued after it are saved
		// to the database.
		instance.requestSender.addOperation(new XitiTagOperation(RequestSender.END_SIGNAL));
	}

	// does nothing
	public static void tagAction(XitiTagActionType type, String... parameters) {
	}

	public static void tagAction(String... parameters) {
		// This delegates to the empty overload above, so the call has no effect.
		tagAction(XitiTagActionType.XitiTagActionTypeAction, parameters);
	}

	// does nothing
	public static void tagPage(String... parameters) {
	}
}
