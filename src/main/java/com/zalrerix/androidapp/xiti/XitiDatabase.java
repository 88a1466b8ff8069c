/*
 * An SQLite store of pending hits as (URL template, time) rows. addRequest inserts a row, and
 * getItems streams rows newest first as OfflineRequest objects through an iterator backed by a
 * cursor. removeRequest deletes rows by exact URL. Any version change drops all rows.
 */
package com.zalrerix.androidapp.xiti;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Iterator;

public class XitiDatabase extends SQLiteOpenHelper implements Constants {

	private static final String DATABASE_NAME = "xiti_stats";
	private static final int DATABASE_VERSION = 1;
	private static final String TAG = XitiDatabase.class.getSimpleName();

	public XitiDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order here differs from COLUMNS. Reads project through COLUMNS, so index 1 is
		// the URL and index 2 is the time.
		final String DATABASE_CREATE = "CREATE TABLE "
				+ TABLE_NAME
				+ " ( _ID INTEGER PRIMARY KEY AUTOINCREMENT, TIME INTEGER, URL TEXT NOT NULL);";

		db.execSQL(DATABASE_CREATE);
	}

	public void addRequest(String url, long time) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(URL, url);
		values.put(TIME, time);

		// Throws SQLException if the insert fails, for example when url is null and breaks NOT
		// NULL.
		db.insertOrThrow(TABLE_NAME, null, values);
	}

	public Iterator<OfflineRequest> getItems(final int count) {
		final SQLiteDatabase db = this.getReadableDatabase();

		final Cursor itemCursor;
		// A count of zero or less means no limit, while 10 becomes LIMIT 10.
		if (count > 0) {
			itemCursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, TIME + " DESC", String.valueOf(count));
		} else {
			itemCursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, TIME + " DESC");
		}

		return new Iterator<OfflineRequest>() {

			@Override
			public boolean hasNext() {
				Log.v(TAG, "cursor: pos=" + itemCursor.getPosition() + ", count=" + itemCursor.getCount());
				// The cursor starts at position -1, so with 3 rows this is true at positions -1, 0
				// and 1. The cursor closes once no rows remain.
				boolean hasMore = itemCursor.getPosition() + 1 < itemCursor.getCount();
				if (!hasMore) {
					itemCursor.close();
				}
				return hasMore;
			}

			@Override
			public OfflineRequest next() {
				// This moves the cursor first and then reads, so it relies on hasNext having
				// returned true.
				itemCursor.moveToNext();
				String url = itemCursor.getString(1);
				long time = itemCursor.getLong(2);
				OfflineRequest offlineRequest = new OfflineRequest(url, time);
				Log.d(TAG, "Loading from database offline request: " + offlineRequest);
				return offlineRequest;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException("Operation remove() is not supported");
			}
		};
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// On a version change every stored hit is lost.
		db.execSQL("DROP TABLE IF EXISTS " + Constants.TABLE_NAME);
		onCreate(db);
	}

	public void removeAllItems() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM " + TABLE_NAME);
	}

	public int removeRequest(String str) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns how many rows had exactly this URL and were deleted.
		return db.delete(TABLE_NAME, "URL = ?", new String[] { str });
	}

}
