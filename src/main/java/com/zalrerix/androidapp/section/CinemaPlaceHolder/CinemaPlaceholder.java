package com.zalrerix.androidapp.section.CinemaPlaceHolder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.backend.net.NetworkServiceFacade;
import com.zalrerix.androidapp.backend.net.callback.AbstractToastedNetworkRequestCallback;
import com.zalrerix.androidapp.widget.DownloadableImageView;

import java.io.File;
import java.util.List;

/**
 * Horizontal strip of cinema covers read from the feed at urlToDownload; it stays empty until
 * loadCinemaCovers succeeds.
 */
public class CinemaPlaceholder extends LinearLayout {

    List<CinemaModel> cinemas;
    final String urlToDownload;
    final Context context;

    public CinemaPlaceholder(String urlToDownload, Context context) {
        super(context);
        this.urlToDownload = urlToDownload;
        this.context = context;
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        Activity activity = (Activity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();
        inflater.inflate(R.layout.section_cinema_placeholder, this, true);
    }

    /**
     *
     * Requests the cinema feed so that all the covers
     * needed can be downloaded
     */
    public void loadCinemaCovers() {
        NetworkServiceFacade facade = new NetworkServiceFacade(getContext());
        facade.getEntertainmentCinemas(urlToDownload, new EntertainmentCinemaCallback(context));
    }

    /**
     *
     * Since we have loaded the feed and created the correct object
     * for each image (Cover) we need to add this images to the
     * cinema placeholder and put them visible
     */
    private void addImagesToCinemaPlaceHolder() {
        LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.section_cinema_placeholder_scrollview);
        // Does nothing if the inflated layout lacks this view.
        if (null != linearLayout) {
            // Clearing first makes a repeated load replace the covers instead of appending to
            // them.
            linearLayout.removeAllViews();
            for (int i = 0; i < cinemas.size(); i++) {
                // Final so each click listener keeps the model of its own iteration.
                final CinemaModel currentCinemaModel = cinemas.get(i);
                DownloadableImageView image = new DownloadableImageView(getContext());
                image.getImageView().setScaleType(ImageView.ScaleType.FIT_START);
                image.setImageUrl(currentCinemaModel.getImageUrl());
                LinearLayout.LayoutParams imageParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Layout margins are in pixels, so this gap does not scale with screen density.
                imageParams.rightMargin = 8;
                imageParams.gravity = Gravity.CENTER_VERTICAL;
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri url = Uri.parse(currentCinemaModel.getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW,url);
                        // The intent is pinned to the stock browser activity; if that activity is
                        // not installed, the link goes to whatever browser the device has.
                        intent.setComponent(new ComponentName("com.android.browser",
                                "com.android.browser.BrowserActivity"));
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(intent.setComponent(null));
                        }
                    }
                });

                linearLayout.addView(image, imageParams);
            }
        }
    }

    /**
     *
     * This inner class is a callback for the network
     * layer. It parses the downloaded feed and, when the request
     * succeeds, adds the covers to the placeholder.
     */
    private class EntertainmentCinemaCallback extends AbstractToastedNetworkRequestCallback<List<CinemaModel>> {

        public EntertainmentCinemaCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(List<CinemaModel> response) {
            cinemas = response;
            addImagesToCinemaPlaceHolder();
        }

        @Override
        public List<CinemaModel> parseMessage(Message msg) {
            // The response is the path of the downloaded feed file, not its text; no response
            // gives a null list.
            String response = getResponse(msg);
            if (null == response) {
                return null;
            }else {
                File responseFile = new File(response);
                SaxFeedParser parser = new SaxFeedParser(urlToDownload);
                return parser.parse(responseFile);
            }
        }
    }
}
