/*
 * Reads the forecast rows for one city from a named table and keeps them fresh. When the city has
 * no rows, getCursor starts a background MeteoDataBaseUpdater and returns null, so the data
 * arrives later through the updater. When the first row's stored timestamp is older than the
 * configured timeout, it starts the same update but still returns the old cursor. On an SQLite
 * error it logs and returns null.
 */
package com.zalrerix.androidapp.meteo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.database.DatabaseQueryHelper;

import java.util.Date;

/**
 * 
 * Getting weatherforecasts from database, starting an update if missing or outdated
 * 
 */
public class MeteoDatabaseCursorProvider {
	/**
	 * Milliseconds in one minute.
	 */
	private static final int MINUTES_TO_MILLISECONDS_MULTIPLIER = 60000;
	MeteoActivity activity;
	private static final String TAG = LogUtils.getLogTag(MeteoDatabaseCursorProvider.class);	

	public MeteoDatabaseCursorProvider(MeteoActivity activity) {
		this.activity = activity;
	}

	/**
	 * Get cursor to database
	 * 
	 * @param params city name, url to weatherforecast xml and table name
	 * @return cursor to data base
	 */
	public Cursor getCursor(String[] params) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		Date currentDate = new Date();
		DatabaseQueryHelper databaseQueryHelper = null;
		try {
			databaseQueryHelper = new DatabaseQueryHelper(activity);
			db = databaseQueryHelper.getReadableDatabase();

			String cityName = params[0];
			String url = params[1];
			String tableName = params[2];			
			// Nom is the city column that WeatherForecastDAO fills for each row.
			String selection = "Nom=?";
			Log.d(TAG, tableName+" "+url+" "+cityName);
			String selectionArgs[] = { cityName };
			cursor = db.query(tableName, null, selection, selectionArgs, null,
					null, null);

			// Empty result: the update is started before everything is closed, and null tells the
			// caller there is no data yet.
			if (!cursor.moveToFirst()) {
				updateDatabase(url, tableName, cityName);
				cursor.close();
				db.close();
				databaseQueryHelper.close();
				Log.d(TAG, "DB empty, updating started...");
				return null;

			}
			// Age is taken from the first row only; WeatherForecastDAO stamps every row of one
			// update with the same time.
			long weatherForecastAge = currentDate.getTime()
					- cursor.getLong(cursor
							.getColumnIndex("date"));
			Log.d(TAG, "WEATHAGE="+weatherForecastAge);
			// Example: a resource value of 30 gives 1,800,000 ms, so a row 40 minutes old starts
			// an update and is still returned.
			long maxForecastAge = activity.getResources().getInteger(
					R.integer.meteo_date_timout_in_bd_minutes)
					* MINUTES_TO_MILLISECONDS_MULTIPLIER;
			if (weatherForecastAge > maxForecastAge) {
				Log.d(TAG, "Database is Old, update started");
				updateDatabase(url, tableName, cityName);

			}
			return cursor;
		} catch (SQLiteException sqliteExc) {
			Log.e(TAG, "database access error", sqliteExc);

		} finally {
			if (db != null) {
				db.close();
			}
			databaseQueryHelper.close();
		}
		return null;
	}

	/**
	 * starts updating database
	 */
	private void updateDatabase(String url, String tableName, String cityName) {
		MeteoDataBaseUpdater dBupdater = new MeteoDataBaseUpdater(activity,
				url, tableName, cityName, this);
		new Thread(dBupdater).start();
	}

}
