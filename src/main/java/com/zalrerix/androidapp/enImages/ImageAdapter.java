/*
 * Adapts a list of EnImage to grid cells built as ImagesItem views. The constructor works out each
 * image's slug colour once, from the category lists it is given. getView then fills each cell from
 * its image's small photo URL, slug and title. Every cell it creates is kept in a list, which the
 * owner uses to free bitmaps.
 */
package com.zalrerix.androidapp.enImages;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.model.EnImage;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

    // Keep all Images in array
    private List<EnImage> imageList;
    // Keep context
    private Context context;
    private List<String> sportCategories;
    private List<String> entertainmentCategories;
    /**
     * Holds each ImagesItem that getView created; a reused cell is never added twice.
     */
    private List<ImagesItem> listToRecycle = new ArrayList<>();

    public List<ImagesItem> getListToRecycle() {
        return listToRecycle;
    }

    public ImageAdapter(Context context, List<EnImage> imageList, List<String> sportList, List<String> entertainmentCategories) {
        this.context = context;
        this.imageList = imageList;
        this.sportCategories = sportList;
        this.entertainmentCategories = entertainmentCategories;

        // change slug color
        for (EnImage dailyImage : this.imageList) {
            String slugText;
            if (dailyImage.getSlug() == null) {
                slugText = "";
            } else {
                slugText = dailyImage.getSlug();
            }
            if (sportList.contains(slugText)) {
                dailyImage.setSlugTextColor(context.getResources().getColor(R.color.sport_color));
            } else if (entertainmentCategories.contains(slugText)) {
                dailyImage.setSlugTextColor(context.getResources().getColor(R.color.entertainment_color));
            } else {
                dailyImage.setSlugTextColor(context.getResources().getColor(R.color.actuality_color));
            }
        }
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object getItem(int position) {
        return imageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The image's id becomes a long through Long.valueOf, and the activity passes this value
        // on to the detail screen.
        return Long.valueOf(imageList.get(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImagesItem imageItem;

        if (convertView == null) {
            imageItem = new ImagesItem(context);
            listToRecycle.add(imageItem);
        } else {
            imageItem = (ImagesItem) convertView;
        }

        // A reused cell still holds its previous image, so its bitmap is recycled before the new
        // URL is set.
        imageItem.getImageView().recycleBitmap();
        return fillGridViewItem(position, imageItem);
    }

    private ImagesItem fillGridViewItem(int position, ImagesItem view) {
        view.getImageView().setImageUrl(imageList.get(position).getPhotos().getSmallPhotoUrl());

        // set slug
        String slugToDisplay;
        if (imageList.get(position).getSlug() == null) {
            slugToDisplay = "";
        } else {
            slugToDisplay = imageList.get(position).getSlug();
        }
        view.getSlug().setTextColor(imageList.get(position).getSlugTextColor());
        // The slug is upper-cased after HTML parsing, so its entities stay known to the parser. A
        // null slug or title is shown as empty text.
        view.getSlug().setText(Html.fromHtml(slugToDisplay).toString().toUpperCase());

        // set title
        String title = "";
        if (imageList.get(position).getTitle() == null) {
            title = "";
        } else {
            title = imageList.get(position).getTitle();
        }
        view.getTitle().setText(Html.fromHtml(title));

        return view;
    }
}
