/*
 * Groups the views of one program item in public fields; the class has no methods, so callers fill
 * and read these fields directly.
 */
package com.zalrerix.androidapp.tvprogram;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerix.androidapp.widget.DownloadableImageView;
import com.zalrerix.androidapp.widget.EllipsizingTextView;

/**
 * The helper for getting views from layout.
 * */
public class TVProgramItemViewsHolder {

    /**
     * Each field stays null until a caller assigns it, and nothing here checks that it was set.
     */
    public DownloadableImageView imageView;
    public TextView genre;
    public EllipsizingTextView title;
    public ImageView channelImageView;
    public TextView time;
    public TextView name;
    public TextView secondGenre;

}
