/*
 * Creates and versions the local SQLite database that holds weather rows for three days, today,
 * tomorrow and the day after, each in its own table with identical columns. A row holds a city
 * name, paired _mat and _apm columns for pictogram, phrase, temperature and wind, latitude and
 * longtitude as text, and an integer date. The public constants are the column and table names
 * that other code should use in queries. Any version change discards all stored rows and rebuilds
 * the empty tables.
 */
package com.zalrerix.androidapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseQueryHelper extends SQLiteOpenHelper {
    /**
     * Java names and SQL names differ in places: CITY_NAME is the column Nom, CLOUDS_MAT and
     * CLOUDS_APM are phrase_mat and phrase_apm.
     */
    public static final String CITY_NAME = "Nom";
    public static final String PICTO_MAT = "picto_mat";
    public static final String PICTO_APM = "picto_apm";
    public static final String CLOUDS_MAT = "phrase_mat";
    public static final String CLOUDS_APM = "phrase_apm";
    public static final String TEMP_MAT = "temp_mat";
    public static final String TEMP_APM = "temp_apm";
    public static final String WIND_MAT = "vent_mat";
    public static final String WIND_APM = "vent_apm";
    public static final String LATITUDE = "latitude";
    /**
     * The SQL column is spelled exactly as this value, so queries should use the constant rather
     * than retyping the name.
     */
    public static final String LONGTITUDE = "longtitude";
    /**
     * Stored as INTEGER; every other column except _id is TEXT.
     */
    public static final String DATE_UNIX = "date";
    private static final String DATABASE_NAME = "twentyMinutes.db";
    /**
     * Raising this makes the helper call onUpgrade on the next open, which drops all data; a
     * device at version 3 opening with 4 loses every row.
     */
    private static final int DATABASE_VERSION = 4;
    public static final String TABLE_WEATHER_TODAY_NAME = "weather_today";
    public static final String TABLE_WEATHER_TOMORROW_NAME = "weather_tomorrow";
    public static final String TABLE_WEATHER_2DAYS_NAME = "weather_2day";
    public DatabaseQueryHelper(Context ctx)
    {
        // The null cursor factory selects the default cursors; the file is opened and onCreate or
        // onUpgrade run only on the first getReadableDatabase or getWritableDatabase call.
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("Databse helper", "createDatabase");
        // Every column is NOT NULL, so an insert must supply all twelve values or it fails.
        db.execSQL("CREATE TABLE " +TABLE_WEATHER_TODAY_NAME+" ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CITY_NAME+" TEXT NOT NULL,"
                + PICTO_MAT + " TEXT NOT NULL, "
                + PICTO_APM + " TEXT NOT NULL, "
                + CLOUDS_MAT + " TEXT NOT NULL, "
                + CLOUDS_APM + " TEXT NOT NULL, "
                + TEMP_MAT + " TEXT NOT NULL, "
                + TEMP_APM + " TEXT NOT NULL, "
                + WIND_MAT + " TEXT NOT NULL, "
                + WIND_APM + " TEXT NOT NULL, "
                + LATITUDE + " TEXT NOT NULL, "
                + LONGTITUDE + " TEXT NOT NULL, "
                + DATE_UNIX + " INTEGER NOT NULL);");

        // Same column list as the today table; a schema change must be repeated in all three
        // statements.
        db.execSQL("CREATE TABLE " +TABLE_WEATHER_TOMORROW_NAME+" ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CITY_NAME+" TEXT NOT NULL,"
                + PICTO_MAT + " TEXT NOT NULL, "
                + PICTO_APM + " TEXT NOT NULL, "
                + CLOUDS_MAT + " TEXT NOT NULL, "
                + CLOUDS_APM + " TEXT NOT NULL, "
                + TEMP_MAT + " TEXT NOT NULL, "
                + TEMP_APM + " TEXT NOT NULL, "
                + WIND_MAT + " TEXT NOT NULL, "
                + WIND_APM + " TEXT NOT NULL, "
                + LATITUDE + " TEXT NOT NULL, "
                + LONGTITUDE + " TEXT NOT NULL, "
                + DATE_UNIX + " INTEGER NOT NULL);"
        );

        // Third copy of the same schema, for the day after tomorrow.
        db.execSQL("CREATE TABLE " +TABLE_WEATHER_2DAYS_NAME+" ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CITY_NAME+" TEXT NOT NULL,"
                + PICTO_MAT + " TEXT NOT NULL, "
                + PICTO_APM + " TEXT NOT NULL, "
                + CLOUDS_MAT + " TEXT NOT NULL, "
                + CLOUDS_APM + " TEXT NOT NULL, "
                + TEMP_MAT + " TEXT NOT NULL, "
                + TEMP_APM + " TEXT NOT NULL, "
                + WIND_MAT + " TEXT NOT NULL, "
                + WIND_APM + " TEXT NOT NULL, "
                + LATITUDE + " TEXT NOT NULL, "
                + LONGTITUDE + " TEXT NOT NULL, "
                + DATE_UNIX + " INTEGER NOT NULL);"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets the upgrade run even when a table was never created.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WEATHER_TODAY_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WEATHER_TOMORROW_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WEATHER_2DAYS_NAME);
        // Recreates the three tables empty at the new version.
        onCreate(db);
    }
}
