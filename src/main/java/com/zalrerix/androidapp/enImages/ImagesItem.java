/*
 * A grid cell, built as a LinearLayout that inflates en_images_item into itself. It exposes its
 * image view, slug text and title text to the adapter that fills them.
 */
package com.zalrerix.androidapp.enImages;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.widget.DownloadableImageView;
import com.zalrerix.androidapp.widget.EllipsizingTextView;

public class ImagesItem extends LinearLayout {

    private DownloadableImageView imageView;
    private TextView slug;
    private TextView title;

    public DownloadableImageView getImageView() {
        return imageView;
    }

    public void setImageView(DownloadableImageView imageView) {
        this.imageView = imageView;
    }

    public ImagesItem(final Context context) {
        super(context);
        init();
    }

    public ImagesItem(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImagesItem(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init();
    }

    /**
     * Every constructor calls this. The context must be an Activity, because its layout inflater
     * is used, and the layout's title view must be an EllipsizingTextView, which is limited here
     * to one line.
     */
    private void init() {
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.en_images_item, this, true);
        imageView = (DownloadableImageView) findViewById(R.id.enImagesImageView);
        slug = (TextView) findViewById(R.id.enImagesSlugTextView);
        title = (EllipsizingTextView) findViewById(R.id.enImagesTitleTextView);
        title.setMaxLines(1);
    }

    public TextView getSlug() {
        return slug;
    }

    public void setSlug(TextView slug) {
        this.slug = slug;
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(TextView title) {
        this.title = title;
    }
}
