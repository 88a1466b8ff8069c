/*
 * A hit to send: getUrl gives the full address for the GET, and getTime gives the hit's time.
 */
package com.zalrerix.androidapp.xiti;

public interface XitiRequest {

	long getTime();
	String getUrl();
}
