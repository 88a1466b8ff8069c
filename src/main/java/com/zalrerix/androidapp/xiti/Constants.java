/*
 * Table and column names for stored hits. The order in COLUMNS (id, URL, time) fixes the cursor
 * indexes that readers use.
 */
package com.zalrerix.androidapp.xiti;

interface Constants {

	static final String TABLE_NAME = "xiti_stats";
	static final String URL = "URL";
	static final String TIME = "TIME";
	static final String[] COLUMNS = { "_ID", URL, TIME };

}
