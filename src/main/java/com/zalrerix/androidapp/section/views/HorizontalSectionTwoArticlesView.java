/*
 * A LinearLayout that inflates section_horizontal_two_articles into itself when constructed and
 * has no further logic.
 */
package com.zalrerix.androidapp.section.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalrerix.androidapp.R;

/**
 * View for section with two articles.
 * <p/>
 */
public class HorizontalSectionTwoArticlesView extends LinearLayout {

    /**
     * Constructor.
     * <p/>
     *
     * @param context
     */
    public HorizontalSectionTwoArticlesView(Context context) {
        super(context);

        // Only an Activity context works here, because of the cast.
        LayoutInflater layoutInflater = ((Activity) getContext()).getLayoutInflater();
        // Passing true attaches the inflated content to this view right away.
        layoutInflater.inflate(R.layout.section_horizontal_two_articles, this, true);

    }

}
