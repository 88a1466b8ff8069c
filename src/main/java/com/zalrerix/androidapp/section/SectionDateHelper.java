package com.zalrerix.androidapp.section;

import android.content.Context;
import android.util.Log;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.backend.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class help to prepare date of section for writing it in section.
 */
public class SectionDateHelper {
    /** Log tag. */
    private static final String TAG = LogUtils.getLogTag(SectionDateHelper.class);

    /**
     * @param context
     *      Context used to read resources.
     * @param dateUpdate
     *      Not formatted string date.
     * @return
     *      Formatted last update time, or null.
     */
    public static String getLastNewsTime(Context context, String dateUpdate) {
        // Null input, or any failure inside getUpdatedAtTime, gives null.
        if (dateUpdate != null) {
            try {
                return getUpdatedAtTime(context, dateUpdate);
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }
        return null;
    }

    /**
     * Get string date from string with full date
     */
    public static String getDate(String dateString) {
        // Expects "yyyy-MM-dd HH:mm:ss" in the default locale and time zone. Unparseable text is
        // logged and gives null. Null input throws, since only ParseException is caught.
        String dateFormatString = "yyyy-MM-dd HH:mm:ss";
        Date lastUpdate = null;
        try {
            lastUpdate = new SimpleDateFormat(dateFormatString).parse(dateString);
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        String date = null;
        if (lastUpdate != null) {
            StringBuilder builder = new StringBuilder();

            // Builds dd/MM/yyyy. getMonth is zero-based and getYear counts from 1900, so month
            // index 2 becomes "03".
            if (lastUpdate.getDate() < 10) builder.append("0");
            builder.append(lastUpdate.getDate()).append("/");
            if (lastUpdate.getMonth() + 1 < 10) builder.append("0");
            builder.append(lastUpdate.getMonth() + 1).append("/");
            builder.append(1900 + lastUpdate.getYear());
            date = builder.toString();
        }
        return date;
    }

    /**
     * Get string time from string with full date
     */
    public static String getTime(String dateString) {
        String dateFormatString = "yyyy-MM-dd HH:mm:ss";
        Date lastUpdate = null;
        try {
            lastUpdate = new SimpleDateFormat(dateFormatString).parse(dateString);
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        String time = null;
        if (lastUpdate != null) {
            StringBuilder builder = new StringBuilder();
            // Builds HH:mm with zero padding, for example 9 h and 5 min give "09:05".
            if (lastUpdate.getHours() < 10) builder.append("0");
            builder.append(lastUpdate.getHours()).append(":");
            if (lastUpdate.getMinutes() < 10) builder.append("0");
            builder.append(lastUpdate.getMinutes());
            time = builder.toString();
        }
        return time;
    }

    /**
     * A new SimpleDateFormat for each call, since instances must not be shared between threads.
     */
    private static Date parseDate(String updatedAtString) throws ParseException {
        String dateFormatString = "yyyy-MM-dd HH:mm:ss";
        return new SimpleDateFormat(dateFormatString).parse(updatedAtString);
    }

    /**
     * Helper method to convert string date to normal date-time format and pretty it.
     *
     * @param updatedAtString
     *      Not formatted string date.
     *
     * @return
     *      Formatted date for displaying to user.
     */
    private static String getUpdatedAtTime(Context context, String updatedAtString) {
        String result = null;
        try {
            Date updatedAt = parseDate(updatedAtString);
            // Weekday and month names are French. The day of month is not zero-padded, and the
            // "HH:mm " pattern leaves a trailing space.
            SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE", Locale.FRENCH);
            SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.FRENCH);
            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.FRENCH);
            SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm ", Locale.FRENCH);

            result = weekdayFormat.format(updatedAt)
                    + " " + updatedAt.getDate() + " " + monthFormat.format(updatedAt)
                    + " " + yearFormat.format(updatedAt)
                    + " / " + context.getResources().getString(R.string.section_last_update) + " "
                    + hourFormat.format(updatedAt);
        } catch (Exception e) {
            // Any failure, a parse error included, makes the method return null.
            Log.e(TAG, e.toString(), e);
        }

        return result;
    }

    /**
     * @param updatedAtString
     *      Date which need to format.
     * @return
     *      String with formatted date, or "" if it cannot be parsed.
     */
    public static String convertDateToString(String updatedAtString) {

        Date updatedAt = null;
        try {
            updatedAt = parseDate(updatedAtString);
        } catch (ParseException e) {
            Log.e(TAG, e.toString(), e);
        }
        // An unparseable date gives an empty text.
        if (updatedAt == null) {
            return "";
        }
        // The same date text as getUpdatedAtTime, without the last-update part.
        SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE", Locale.FRENCH);
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.FRENCH);
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.FRENCH);

        return weekdayFormat.format(updatedAt)
                + " " + updatedAt.getDate() + " " + monthFormat.format(updatedAt)
                + " " + yearFormat.format(updatedAt);
    }

    /**
     * Method to transform string to user-friendly string.
     *
     * @param string
     *      Basic string.
     *
     * @return
     *      User-friendly string.
     */
    private static String toProperCase(String string) {
        return string.substring(0, 1).toUpperCase() +
                string.substring(1).toLowerCase();
    }
}
