/*
 * A stored hit: a URL template with two open %s slots, plus the hit's time. getUrl fills the slots
 * with a fixed subdomain and the "offline" connection type, then appends the time as the olt
 * parameter.
 */
package com.zalrerix.androidapp.xiti;

import android.text.format.DateFormat;
import android.util.Log;

import com.zalrerix.androidapp.backend.LogUtils;

import java.util.Date;
import java.util.MissingFormatArgumentException;

public class OfflineRequest implements XitiRequest {

	private static final String CONNECTION_TYPE = "offline";
	private static final String DATE_FORMAT = "yyyyMMddkkmmss"; 
	private static final String SUBDOMAIN = "logc147";
	
	private static final String TAG = LogUtils.getLogTag(OfflineRequest.class);
	
	/**
	 * This string is also the key for deletion, because RequestSender removes database rows whose
	 * URL equals it exactly.
	 */
	private String templateUrl;
	private long time;

	public OfflineRequest(String url, long time) {
		this.templateUrl = url;
		this.time = time;
	}

	// getters
	public String getTemplateUrl() {
		return templateUrl;
	}
	@Override
	public long getTime() {
		return time;
	}

	// XitiRequest overrided
	@Override
	public String getUrl() {
		String url = null;
		try {
			// Slots are filled in order with SUBDOMAIN, then CONNECTION_TYPE. Too few slots throws
			// MissingFormatArgumentException, which is caught here. Other format errors, such as a
			// stray percent sign, are IllegalArgumentExceptions that escape to the caller.
			url = String.format(templateUrl, SUBDOMAIN, CONNECTION_TYPE);
		}
		catch (MissingFormatArgumentException e) {
			Log.w(TAG, "cannot format string: " + templateUrl, e);
		}
		// The time is formatted from year down to seconds with no separators.
		return url + "&olt=" + DateFormat.format(DATE_FORMAT, new Date(time));
	}

	// setters
	public void setTime(long time) {
		this.time = time;
	}
	
	public void setUrl(String url) {
		this.templateUrl = url;
	}

	// Object overrided
	@Override
	public String toString() {
		return "OfflineRequest [templateUrl=" + templateUrl + ", time=" + time + "]";
	}

}
