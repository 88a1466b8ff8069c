/*
 * A single comment row: it inflates the comments layout into itself and keeps its four text views
 * so callers can fill in title, body, update date and time through the getters.
 */
package com.zalrerix.androidapp.articleDetail.comments;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrerix.androidapp.R;

public class CommentsItemView extends LinearLayout {

    private TextView updatedAtTextView;
    private TextView titleTextView;
    private TextView bodyTextView;
    private TextView timeTextView;


    public TextView getTitleTextView() {
        return titleTextView;
    }
    public TextView getBodyTextView() {
        return bodyTextView;
    }
    public TextView getUpdatedAtTextView() {
        return updatedAtTextView;
    }
    public TextView getTimeTextView() {
        return timeTextView;
    }

    /**
     * The context must be an Activity for the inflater cast; the views are looked up once here,
     * after inflation, so the getters never repeat the search.
     */
    public CommentsItemView(Context context){
        super(context);
        Activity activity = (Activity) getContext();
        activity.getLayoutInflater().inflate(R.layout.article_detail_comments, this, true);

        titleTextView = (TextView) findViewById(R.id.articleDetailCommentsTitle);
        bodyTextView = (TextView) findViewById(R.id.articleDetailCommentsBody);
        updatedAtTextView = (TextView) findViewById(R.id.articleDetailCommentsUpdatedAt);
        timeTextView = (TextView) findViewById(R.id.articleDetailCommentsTime);
    }

}
