/*
 * Gathers the cover image views of the current layout into an ordered list, and loads a
 * size-matched image into one of them. initCoverture looks up twenty-nine view ids in a fixed
 * order, from first to twentyninth. The first four must exist, and the rest are taken only when
 * the layout contains them, so one method serves layouts with different numbers of slots.
 * downloadImageAndPutToImageView builds a WIDTHxHEIGHT string from a view's layout parameters and
 * substitutes it into the image URL before handing the URL to the view.
 */
package com.zalrerix.androidapp.section.Coverture;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.utils.StringParser;
import com.zalrerix.androidapp.widget.AnimatedDownloadableImageView;

import java.util.ArrayList;

/**
 * Holds no state; each method works only on the activity, context and views passed in.
 */
public class Coverture {

    public Coverture() {

    }

    /**
     * List order follows the id order, but skipped ids close the gap: with fifth missing and sixth
     * present, the sixth view sits at index 4.
     */
    public ArrayList<AnimatedDownloadableImageView> initCoverture(Activity activity) {

        ArrayList<AnimatedDownloadableImageView> coverImages = new ArrayList<AnimatedDownloadableImageView>();
        // The first four ids are added without a null check, so the list always starts with four
        // entries and the layout is expected to define all four views.
        AnimatedDownloadableImageView imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.firstImageLayout);
        coverImages.add(imageView);

        // Each lookup reuses imageView, and the cast throws ClassCastException if an id resolves
        // to a view of another type.
        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.secondImageLayout);
        coverImages.add(imageView);

        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.thirdImageLayout);
        coverImages.add(imageView);

        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.forthImageLayout);
        coverImages.add(imageView);

        // From the fifth id on, a view the layout lacks is skipped rather than stored as null.
        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.fifthImageLayout);
        if (null != imageView) {
            coverImages.add(imageView);
        }

        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.sixthImageLayout);
        if (null != imageView) {
            coverImages.add(imageView);
        }

        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.seventhImageLayout);
        if (null != imageView) {
            coverImages.add(imageView);
        }

        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.eighthImageLayout);
        if (null != imageView) {
            coverImages.add(imageView);
        }

        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.ninthImageLayout);
        if (null != imageView) {
            coverImages.add(imageView);
        }

        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.tenthImageLayout);
        if (null != imageView) {
            coverImages.add(imageView);
        }

        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.eleventhImageLayout);
        if (null != imageView) {
            coverImages.add(imageView);
        }

        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.twelfthImageLayout);
        if (null != imageView) {
            coverImages.add(imageView);
        }

        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.thirteenthImageLayout);
        if (null != imageView) {
            coverImages.add(imageView);
        }

        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.fourteenthImageLayout);
        if (null != imageView) {
            coverImages.add(imageView);
        }

        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.fifteenthImageLayout);
        if (null != imageView) {
            coverImages.add(imageView);
        }

        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.sixteenthImageLayout);
        if (null != imageView) {
            coverImages.add(imageView);
        }

        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.seventeenthImageLayout);
        if (null != imageView) {
            coverImages.add(imageView);
        }

        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.eighteenthImageLayout);
        if (null != imageView) {
            coverImages.add(imageView);
        }

        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.nineteenthImageLayout);
        if (null != imageView) {
            coverImages.add(imageView);
        }

        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.twentiethImageLayout);
        if (null != imageView) {
            coverImages.add(imageView);
        }


        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.twentyfirstImageLayout);
        if (null != imageView) {
            coverImages.add(imageView);
        }

        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.twentysecondImageLayout);
        if (null != imageView) {
            coverImages.add(imageView);
        }

        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.twentythirdImageLayout);
        if (null != imageView) {
            coverImages.add(imageView);
        }


        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.twentyfourthImageLayout);
        if (null != imageView) {
            coverImages.add(imageView);
        }
        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.twentyfifthImageLayout);
        if (null != imageView) {
            coverImages.add(imageView);
        }


        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.twentysixthImageLayout);
        if (null != imageView) {
            coverImages.add(imageView);
        }


        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.twentyseventhImageLayout);
        if (null != imageView) {
            coverImages.add(imageView);
        }

        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.twentyeighthImageLayout);
        if (null != imageView) {
            coverImages.add(imageView);
        }

        imageView = (AnimatedDownloadableImageView) activity.findViewById(R.id.twentyninthImageLayout);
        if (null != imageView) {
            coverImages.add(imageView);
        }

        // Size ranges from 4, when only the required views exist, to 29, when every id is found.
        return coverImages;

    }

    /**
     * The view's layout parameters must be set, since their width and height form the resolution:
     * width 200 and height 150 give 200x150.
     */
    public void downloadImageAndPutToImageView(Context context, final AnimatedDownloadableImageView imageView, String imageUrl) throws Exception {

        /** Get the Photo width and height for setting the image url **/
        //Add image Resolution
        String photoResolution = "" + imageView.getLayoutParams().width + "x" + imageView.getLayoutParams().height;

        // Replaces the same resource-defined sequence that SectionJSONParser fills with a fixed
        // 348x260, here using the view's own size instead.
        imageUrl = StringParser.replaceSequence(imageUrl, context.getString(R.string.photo_url_sequence_to_replace),
                photoResolution);
        //Download Image
        imageView.setImageUrl(imageUrl);
        // Logs the URL after substitution, which is the one passed to the view.
        Log.d("COVERTURE IMAGE TO DOWNLOAD: ", imageUrl);


    }
}
