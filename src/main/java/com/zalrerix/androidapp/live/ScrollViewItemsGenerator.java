/*
 * Builds two horizontal strips of news items and colours each item's section label by whether it
 * belongs to a sport or an entertainment category. The constructor starts two menu requests whose
 * titles fill sportCategories and entertainmentCategories. Each strip's news load waits for both
 * lists to be non-empty, re-requesting the news with a growing delay until they are or a shared
 * counter passes seven. Each item shows an image, title, section and id, and opens
 * ArticleDetailActivity on tap. recycle cancels the retries and releases the images' bitmaps.
 */
package com.zalrerix.androidapp.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.articleDetail.ArticleDetailActivity;
import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.backend.json.GsonFactory;
import com.zalrerix.androidapp.backend.net.NetworkServiceFacade;
import com.zalrerix.androidapp.backend.net.callback.AbstractToastedNetworkRequestCallback;
import com.zalrerix.androidapp.live.providers.NewsProvider;
import com.zalrerix.androidapp.live.providers.NewsReceiver;
import com.zalrerix.androidapp.model.MenuItem;
import com.zalrerix.androidapp.model.Section;
import com.zalrerix.androidapp.utils.StringParser;
import com.zalrerix.androidapp.widget.DownloadableImageView;

import java.util.ArrayList;
import java.util.List;

public class ScrollViewItemsGenerator implements NewsReceiver {
    private static final String TAG = LogUtils.getLogTag(ScrollViewItemsGenerator.class);

    /**
     * Base retry step in ms: after the nth completed load the retry waits n * 200 ms, e.g. the
     * third waits 600 ms.
     */
    private static final int RETRY_DELAY = 200;

    /**
     * Every image view created, kept so recycle can free their bitmaps.
     */
    private final List<DownloadableImageView> downloadableImageViewList = new ArrayList<DownloadableImageView>();

    private ViewGroup rootMostRecommendedViewGroup;
    private ViewGroup rootMostCommentedViewGroup;
    private Activity activity;

    private final Context context;
    private final String MOST_COMMENTED_URL;
    private final String MOST_RECOMMENDED_URL;
    private final int NUMBER_OF_VIEWS;

    private final List<String> sportCategories = new ArrayList<String>();
    private final List<String> entertainmentCategories = new ArrayList<String>();
    /**
     * Size token put into each photo URL in place of the resource's placeholder sequence.
     */
    private static final String PICTURE_SIZE = "218x164";
    private final Handler handler;
    /**
     * Counts completed news loads of both strips together and is never reset, so both strips share
     * one limit of seven retries.
     */
    private int retryCount = 0;

    private enum Category {
        SPORT, ENTERTAINMENT
    }

    public ScrollViewItemsGenerator(Context context, Activity activity, int numberOfViews) {
        this.activity = activity;
        this.context = context;
        MOST_COMMENTED_URL = context.getString(R.string.live_most_commented_news_url);
        MOST_RECOMMENDED_URL = context.getString(R.string.live_most_recommended_news_url);
        NUMBER_OF_VIEWS = numberOfViews;
        handler = new Handler();

        // The category lists load in the background; a strip is filled only once both are
        // non-empty.
        getCategories();
    }

    private void getCategories() {
        NetworkServiceFacade networkService = new NetworkServiceFacade(context);
        networkService.getMenuItems(context.getString(R.string.categories_for_arts_stars),
                new LoadCategoriesNetworkServiceCallback(context, Category.ENTERTAINMENT));
        networkService.getMenuItems(context.getString(R.string.categories_for_sport),
                new LoadCategoriesNetworkServiceCallback(context, Category.SPORT));
    }

    /*
     * Direct news from most recommended
     */
    public void getMostRecommendedNews(ViewGroup rootView) {
        // Kept so the load callback and later retries can find the target container.
        rootMostRecommendedViewGroup = rootView;
        NewsProvider newsProvider = new NewsProvider(activity, this);
        newsProvider.getNews(MOST_RECOMMENDED_URL, false);
    }

    /*
     * Direct news from most commented
     */
    public void getMostCommentedNews(ViewGroup rootView) {
        rootMostCommentedViewGroup = rootView;
        // A fresh provider is made on each call, including retries, with this object as the
        // receiver.
        NewsProvider newsProvider = new NewsProvider(activity, this);
        newsProvider.getNews(MOST_COMMENTED_URL, false);
    }

    @Override
    public void onNewsLoadCompleted(List<Section> response, String url) {
        // Incremented for every callback, including one that finally fills a strip.
        retryCount += 1;
        // The callback URL is matched case-insensitively to pick its strip; a strip whose
        // container was never set is skipped.
        if (MOST_COMMENTED_URL.equalsIgnoreCase(url) && rootMostCommentedViewGroup != null) {

            // If the entertainment response was null or empty, its list stays empty and neither
            // strip is ever filled.
            if (!sportCategories.isEmpty() && !entertainmentCategories.isEmpty()) {
                fillRootView(rootMostCommentedViewGroup, response);
            } else if (retryCount <= 7) {
                // The retry requests the news again because this response is discarded.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMostCommentedNews(rootMostCommentedViewGroup);
                    }
                }, retryCount * RETRY_DELAY);
            }
        }
        if (MOST_RECOMMENDED_URL.equalsIgnoreCase(url) && rootMostRecommendedViewGroup != null) {

            if (!sportCategories.isEmpty() && !entertainmentCategories.isEmpty()) {
                fillRootView(rootMostRecommendedViewGroup, response);
            } else if (retryCount <= 7) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMostRecommendedNews(rootMostRecommendedViewGroup);
                    }
                }, retryCount * RETRY_DELAY);
            }
        }
    }

    private void fillRootView(ViewGroup rootView, List<Section> response) {
        // Takes at most NUMBER_OF_VIEWS entries from the front, and a null response adds nothing.
        // Entries without a photo are skipped but still count, so 15 entries with 3 lacking photos
        // give 12 views.
        for (int i = 0; i < NUMBER_OF_VIEWS && response != null && i < response.size(); i++) {
            Section section = response.get(i);
            if (section.getPhotos() != null && section.getPhotos().getPhoto() != null) {
                View view = createView(section);
                // Views are appended; the container is not cleared first.
                rootView.addView(view);
            }
        }
    }

    private View createView(Section section) {
        // With a null parent, the root's layout_ attributes from the XML are not applied by the
        // inflater.
        View view = LayoutInflater.from(context).inflate(R.layout.live_scroll_item, null);

        DownloadableImageView imageView = (DownloadableImageView) view.findViewById(R.id.live_scroll_item_image);
        // Tracked so recycle can release this view's bitmap.
        downloadableImageViewList.add(imageView);
        imageView.changeBarStyle();
        TextView sectionTextView = (TextView) view.findViewById(R.id.live_scroll_item_section);

        // A null section name becomes "", which gets the default colour unless a category list
        // holds an empty title.
        String category = section.getRubrique() == null ? "" : section.getRubrique();

        // Sport is checked first, so a name present in both lists gets the sport colour.
        if (sportCategories.contains(category)) {
            sectionTextView.setTextColor(context.getResources().getColor(R.color.sport_color));
        } else if (entertainmentCategories.contains(category)) {
            sectionTextView.setTextColor(context.getResources().getColor(R.color.entertainment_color));
        } else {
            sectionTextView.setTextColor(context.getResources().getColor(R.color.actuality_color));
        }

        TextView titleTextView = (TextView) view.findViewById(R.id.live_scroll_item_title);
        TextView idTextView = (TextView) view.findViewById(R.id.live_scroll_item_id);
        ViewGroup rootItemView = (ViewGroup) view.findViewById(R.id.live_scroll_item_root);
        idTextView.setText(Integer.toString(section.getId()));
        titleTextView.setText(section.getTitle());
        sectionTextView.setText(section.getRubrique());

        // The caller has already checked getPhotos() and getPhoto() for null.
        String photoUrl = section.getPhotos().getPhoto().getUrl();

        String photoUrlSequenceToReplace = context.getString(R.string.photo_url_sequence_to_replace);

        // E.g. the placeholder inside the URL is replaced by 218x164.
        photoUrl = StringParser.replaceSequence(photoUrl, photoUrlSequenceToReplace, PICTURE_SIZE);
        imageView.setImageUrl(photoUrl);

        // Tapping anywhere on the item opens the article by its numeric id.
        rootItemView.setOnClickListener(new OnNewsImageClickListener(context, section.getId()));
        return view;
    }

    /**
     * Intended to run when the host activity is destroyed. The views stay in the list afterwards;
     * pending retries are dropped.
     */
    public void recycle() {
        // Drops pending retries so none re-requests news after the host is gone.
        handler.removeCallbacksAndMessages(null);

        for (DownloadableImageView imageView : downloadableImageViewList) {
            imageView.recycleBitmap();
        }

    }

    /**
     * Opens ArticleDetailActivity with the id passed as a long extra under "article_url".
     */
    private class OnNewsImageClickListener implements View.OnClickListener {

        private final Context context;
        private final long articleId;

        public OnNewsImageClickListener(Context context, long id) {
            this.context = context;
            articleId = id;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ArticleDetailActivity.class);
            intent.putExtra("article_url", articleId);
            context.startActivity(intent);
        }

    }

    /**
     * Fills one of the two category lists, chosen by the Category it was built with. parseMessage
     * turns the response into a file name, whose JSON contents Gson reads as a list of menu items.
     */
    private class LoadCategoriesNetworkServiceCallback extends AbstractToastedNetworkRequestCallback<List<MenuItem>> {
        private final Category category;

        public LoadCategoriesNetworkServiceCallback(Context context, Category category) {
            super(context);
            this.category = category;
        }

        @Override
        public void onSuccess(List<MenuItem> response) {
            switch (category) {
                case ENTERTAINMENT:
                    if (response != null) {
                        // Titles are appended, so a second response for the same category would
                        // add them again.
                        for (MenuItem item : response) {
                            entertainmentCategories.add(item.getTitle());
                        }
                    }
                    break;
                case SPORT:
                    if (response != null) {
                        for (MenuItem item : response) {
                            sportCategories.add(item.getTitle());
                        }
                    }

                    // Added even when the response is null, so the sport list is non-empty once
                    // this callback has run.
                    sportCategories.add("Sport");
                    break;
                default:
                    break;
            }
        }

        @Override
        public List<MenuItem> parseMessage(Message msg) {
            String fileName = getResponse(msg);
            // With no file name there is nothing to parse, and onSuccess accepts the resulting
            // null.
            if (fileName == null) {
                return null;
            }
            String fileContent = getFileContent(fileName);
            // The anonymous TypeToken subclass keeps the generic List<MenuItem> type for Gson,
            // which a plain class literal would lose.
            TypeToken<List<MenuItem>> listMenuItem = new TypeToken<List<MenuItem>>() {
            };
            List<MenuItem> menuItems = GsonFactory.getGson().fromJson(fileContent, listMenuItem.getType());
            return menuItems;
        }
    }
}
