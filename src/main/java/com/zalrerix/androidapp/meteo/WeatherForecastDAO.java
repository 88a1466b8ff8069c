/*
 * Replaces the whole content of a named forecast table with a list of forecasts. The work runs
 * inside one transaction and under a lock supplied by the caller. All rows get a single timestamp
 * taken before the loop, and MeteoDatabaseCursorProvider later reads that timestamp to decide
 * whether the data is stale.
 */
package com.zalrerix.androidapp.meteo;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.database.DatabaseQueryHelper;
import com.zalrerix.androidapp.model.WeatherForecast;

import java.util.Date;
import java.util.List;

public class WeatherForecastDAO {
	private Context context;
	private static final String TAG = LogUtils.getLogTag(WeatherForecastDAO.class);
	/**
	 * Caller-owned lock; only updates that share this object are serialized with each other.
	 */
	private final Object syncObject;

	public WeatherForecastDAO(Context context, final Object syncObject) {
		this.context = context;
		this.syncObject = syncObject;

	}

	public void update(String tableName,
			List<WeatherForecast> weatherForecastList) {
		// The lock covers opening, the transaction and closing, so two updates sharing the lock
		// never interleave their delete and insert steps.
		synchronized (syncObject) {

			DatabaseQueryHelper databaseQueryHelper = new DatabaseQueryHelper(
					context);
			Log.d(TAG, "list saved to: "+tableName);			
			SQLiteDatabase db = databaseQueryHelper.getWritableDatabase();
			// One ContentValues is reused for all rows and cleared at the start of each iteration.
			ContentValues contentValues = new ContentValues();
			// Taken once, so every row written by this update has the same date value.
			Date currentDate = new Date();
			db.beginTransaction();
			try {
				// A null where clause deletes every row. With an empty list the table ends up
				// empty, and that empty state is committed.
				db.delete(tableName, null, null);
				for (WeatherForecast weatherForecast : weatherForecastList) {
					contentValues.clear();
					contentValues.put("Nom",
							weatherForecast.getCityName());
					contentValues
							.put("picto_mat", weatherForecast
									.getPictcherMat());
					contentValues
							.put("picto_apm", weatherForecast
									.getPictcherApm());
					contentValues.put("phrase_mat",
							weatherForecast.getCloudnessMat());
					contentValues.put("phrase_apm",
							weatherForecast.getCloudnessApm());
					contentValues.put("temp_mat", weatherForecast
							.getTempMat());
					contentValues.put("temp_apm", weatherForecast
							.getTempApm());
					contentValues.put("vent_mat", weatherForecast
							.getWindMat());
					contentValues.put("vent_apm", weatherForecast
							.getWindApm());
					contentValues.put("date",
							currentDate.getTime());
					contentValues.put("latitude", weatherForecast
							.getLatitude());
					contentValues
							.put("longtitude", weatherForecast
									.getLongtitude());
					// If an insert throws, setTransactionSuccessful is skipped and endTransaction
					// rolls back the delete and the inserts made so far.
					db.insertOrThrow(tableName, null, contentValues);
				}
				// Reached only when every insert succeeded, so the delete and the inserts commit
				// together.
				db.setTransactionSuccessful();
				
			} finally {
				db.endTransaction();
			}
			// Closed after endTransaction has committed or rolled back.
			db.close();
			databaseQueryHelper.close();
		}

	}
}
