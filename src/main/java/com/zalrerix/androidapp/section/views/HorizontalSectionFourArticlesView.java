/*
 * A LinearLayout whose children come from the section_horizontal_four_articles layout, which it
 * inflates into itself when it is constructed; it adds no other behavior.
 */
package com.zalrerix.androidapp.section.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalrerix.androidapp.R;

/**
 * Horizontal four articles in section.
 * <p/>
 */
public class HorizontalSectionFourArticlesView extends LinearLayout {

    /**
     * Constructor.
     * <p/>
     *
     * @param context
     */
    public HorizontalSectionFourArticlesView(Context context) {
        super(context);

        // The context is cast to Activity, so building this view from any other kind of Context
        // throws ClassCastException.
        LayoutInflater layoutInflater = ((Activity) getContext()).getLayoutInflater();
        // With attachToRoot true, the inflated views become direct children of this layout.
        layoutInflater.inflate(R.layout.section_horizontal_four_articles, this, true);

    }

}
