/*
 * Binds a list of Section items to list rows that show a relative update time and a title. getView
 * inflates a row only when none is recycled, caches its two text views in a DirectItemHolder
 * stored as the view's tag, and then fills them from the section at that position. formatDate
 * turns the backend timestamp into a today, yesterday or day/month label. The list given to the
 * constructor is stored, not copied.
 */
package com.zalrerix.androidapp.live.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.model.Section;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DirectAdapter extends BaseAdapter {

    private static final String TAG = LogUtils.getLogTag(DirectAdapter.class);

    /**
     * Backend timestamps must match DATE_FORMAT_TEMPLATE. The day-only pattern is used only to
     * compare calendar days, and TIME_TEMPLATE gives the 24-hour time that is shown.
     */
    private static final String TIME_TEMPLATE = "HH:mm";
    private static final String DATE_FORMAT_TEMPLATE = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_TEMPLATE_FOR_COMPARE = "yyyy-MM-dd";

    private final String today;
    private final String yesterday;

    private final Activity activity;
    private final List<Section> directNews;

    public DirectAdapter(Activity activity, List<Section> directNews) {
        this.directNews = directNews;
        this.activity = activity;

        // A space is appended so the label and the time read as separate words, e.g. the today
        // label followed by 14:05.
        this.today = activity.getString(R.string.today) + " ";
        this.yesterday = activity.getString(R.string.yesterday) + " ";

    }

    @Override
    public int getCount() {
        return directNews.size();
    }

    @Override
    public Object getItem(int position) {
        return directNews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the sections' own ids, not their positions.
        return directNews.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DirectItemHolder itemHolder;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.live_direct_item, parent, false);

            itemHolder = new DirectItemHolder();
            itemHolder.time  = (TextView) convertView.findViewById(R.id.live_direct_item_time);
            itemHolder.title  = (TextView) convertView.findViewById(R.id.live_direct_item_title);

            // The holder rides on the view as its tag, so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (DirectItemHolder)convertView.getTag();
        }


        Section newsItem = directNews.get(position);

        itemHolder.time.setText(formatDate(newsItem.getUpdatedAt()));
        // The "&#8239;" entity is stripped from the title before it is shown.
        itemHolder.title.setText(newsItem.getTitle().replace("&#8239;", ""));


        return convertView;
    }

    private String formatDate(String dateString) {
        DateFormat formatter = new SimpleDateFormat(DATE_FORMAT_TEMPLATE);
        Date newsDate;
        try {
            // Parsing uses the device's default time zone. Text that does not match the pattern
            // makes the row's time show Undefined.
            newsDate = formatter.parse(dateString);
        } catch (ParseException e) {
            Log.e(TAG,"Wrong start date format from backend",e);
            return "Undefined";
        }

        Date todayDate = new Date();
        DateFormat dayFormatter = new SimpleDateFormat(DATE_TEMPLATE_FOR_COMPARE);

        // Comparing yyyy-MM-dd strings compares calendar days, not elapsed time: an item from
        // 23:50 the day before, seen at 00:10, is labelled yesterday.
        String todayDateStr = dayFormatter.format(todayDate);
        String newsDateStr = dayFormatter.format(newsDate);

        Calendar yesterdayCalendar = new GregorianCalendar();
        // Calendar.add carries the day back across month and year boundaries.
        yesterdayCalendar.add(Calendar.DAY_OF_MONTH,-1);
        Date yesterdayDate = yesterdayCalendar.getTime();
        String yesterdayDateStr = dayFormatter.format(yesterdayDate);


        DateFormat timeFormatter = new SimpleDateFormat(TIME_TEMPLATE);
        String time = timeFormatter.format(newsDate);

        String result;

        if (todayDateStr.equalsIgnoreCase(newsDateStr)){
            result = today + time;

        }else if (yesterdayDateStr.equalsIgnoreCase(newsDateStr)){
            result = yesterday + time;

        }else {
            // Every other day, whether older or later than today, gets the form le dd/MM a HH:mm.
            DateFormat dayMonthFormatter = new SimpleDateFormat("dd/MM");

            result = "le " + dayMonthFormatter.format(newsDate) + " a " + time;
        }
        return result;
    }

}
