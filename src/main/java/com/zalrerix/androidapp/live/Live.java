/*
 * Shows a live news list with an article overlay and two strips of most recommended and most
 * commented items. On create it restores the last news URL from private preferences, shows a
 * loading dialog and asks NewsProvider for the list. Each completed load refills the shared list,
 * updates the adapter and schedules another fetch a minute later, so refreshes chain until the
 * handler's queue is emptied. Tapping a row opens the overlay and asks ArticleProvider for the
 * article, which is formatted to HTML for the WebView. Picking a topic replaces the URL and
 * restarts the cycle.
 */
package com.zalrerix.androidapp.live;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.SettingsActivity;
import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.backend.net.NetworkServiceFacade;
import com.zalrerix.androidapp.live.adapter.DirectAdapter;
import com.zalrerix.androidapp.live.providers.ArticleProvider;
import com.zalrerix.androidapp.live.providers.ArticleReceiver;
import com.zalrerix.androidapp.live.providers.NewsProvider;
import com.zalrerix.androidapp.live.providers.NewsReceiver;
import com.zalrerix.androidapp.menu.CustomMenuOnItemClickListener;
import com.zalrerix.androidapp.menu.menuInitializer.GetMenuItemsNetworkServiceCallback;
import com.zalrerix.androidapp.model.Article;
import com.zalrerix.androidapp.model.Section;
import com.zalrerix.androidapp.screenshot.ScreenShotMaker;
import com.zalrerix.androidapp.utils.CloseActivityListener;
import com.zalrerix.androidapp.xiti.XitiTag;

import java.util.ArrayList;
import java.util.List;

public class Live extends Activity implements NewsReceiver, ArticleReceiver {

    private static final String TAG = LogUtils.getLogTag(Live.class);

    private static final String NEWS_URL_KEY = "newsUrl";

    private static final String XITI_PAGE_NAME = "Direct";

    /**
     * Delay between a completed news load and the next refresh: 60 * 1000 = 60000 ms, one minute.
     */
    private static final int NEWS_REFRESH_TIMEOUT = 60 * 1000;

    private static final String CODE_PAGE = "utf-8";
    private static final String CONTENT_FORMAT = "text/html";

    private NetworkServiceFacade networkService;
    private NewsProvider newsProvider;
    private ArticleProvider articleProvider;
    private ArticleFormatter articleFormatter;
    /**
     * Backing list of the adapter, cleared and refilled in place so the adapter keeps seeing the
     * same list object.
     */
    private List<Section> directNewsList;

    private ScrollViewItemsGenerator scrollViewItemsGenerator;

    private View menuButton;
    private ListView directList;
    private RelativeLayout articleDetailView;
    private WebView articleDetailWebView;
    private ProgressBar progressBar;

    /**
     * URL of the list currently shown, saved in onPause and read back in onCreate so the chosen
     * topic survives a restart.
     */
    private String currentNewsUrl;

    /**
     * Set by getNews. onNewsLoadCompleted dismisses it and sets it to null if it is still showing.
     */
    private ProgressDialog dialog;

    private DirectAdapter directAdapter;

    /**
     * Carries the delayed RefreshNews runnables; its queue is emptied on a topic change and on
     * destroy.
     */
    private Handler handler;
    /**
     * Created in onResume and used in onPause, so onPause relies on onResume having run first.
     */
    ScreenShotMaker screenShotMaker;
    String screenshotName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live);

        XitiTag.tagPage(XITI_PAGE_NAME);

        networkService = new NetworkServiceFacade(this);
        newsProvider = new NewsProvider(this, this);
        articleProvider = new ArticleProvider(this, this);
        articleFormatter = new ArticleFormatter(this);

        directNewsList = new ArrayList<Section>();
        // Its constructor already starts the category requests. The 15 caps the number of items
        // per strip.
        scrollViewItemsGenerator = new ScrollViewItemsGenerator(this, this, 15);
        handler = new Handler();

        // initViews uses scrollViewItemsGenerator, so the generator must be built before this
        // call.
        initViews();
        // Needs menuButton, which initViews assigns.
        initializeMenu();

        currentNewsUrl = getString(R.string.live_direct_news_url);
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // The resource URL is only the default; a URL saved by onPause, such as a topic URL, takes
        // precedence.
        currentNewsUrl = preferences.getString(NEWS_URL_KEY, currentNewsUrl);

        getNews(currentNewsUrl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Only the settings entry is handled here; false for any other item leaves it to normal
        // menu processing.
        switch (item.getItemId()) {
            case R.id.settings:
                final Intent intent = new Intent(Live.this, SettingsActivity.class);
                startActivity(intent);
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    private void initViews() {
        directList = (ListView) findViewById(R.id.live_direct_list);
        menuButton = findViewById(R.id.live_activity_menu_button_layout);

        articleDetailView = (RelativeLayout) findViewById(R.id.live_direct_articles_detail);
        articleDetailWebView = (WebView) findViewById(R.id.live_direct_web_view);

        ImageView closeDetailWebViewButton = (ImageView) findViewById(R.id.live_direct_web_view_close_button);
        progressBar = (ProgressBar) findViewById(R.id.live_direct_web_view_progress);

        scrollViewItemsGenerator.getMostRecommendedNews((ViewGroup) findViewById(R.id.live_les_lus_parent_layout));
        scrollViewItemsGenerator.getMostCommentedNews((ViewGroup) findViewById(R.id.live_les_commentes_parent_layout));

        findViewById(R.id.exit_button_bar).setOnClickListener(new CloseActivityListener(this));

        closeDetailWebViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                articleDetailView.setVisibility(View.GONE);
                // Drops the previous article's content along with hiding the overlay.
                articleDetailWebView.clearView();
            }
        });
    }

    private void initializeMenu() {
        String url = getString(R.string.live_direct_topics_url);
        networkService.getMenuItems(url, new GetMenuItemsNetworkServiceCallback(this, new MenuClickListener(), menuButton, true));
    }

    private void getNews(String url) {
        // The dialog is indeterminate and cancelable. Cancelling only hides it, the request still
        // completes, and the completion callback then skips the dismiss.
        dialog = ProgressDialog.show(this, "", getString(R.string.loading_in_progress), true);
        dialog.setCancelable(true);
        newsProvider.getNews(url, true);
    }

    /**
     * A background refresh: unlike getNews it shows no dialog.
     */
    private void refreshNews() {
        Log.d(TAG, "news REFRESH");
        newsProvider.getNews(currentNewsUrl, true);
    }

    private void getArticle(String url) {
        articleProvider.getArticle(url);
    }

    @Override
    public void onNewsLoadCompleted(List<Section> response, String url) {
        // Refresh loads show no dialog, so dialog may be null here.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        directNewsList.clear();
        // A null response leaves the list empty rather than keeping stale items.
        if (response != null) {
            directNewsList.addAll(response);
        }

        // The adapter is created on the first completed load and only notified after that.
        if (directAdapter == null) {
            initList();
        } else {
            directAdapter.notifyDataSetChanged();
        }

        // Every completed load schedules the next one, whether it was the first, a refresh or a
        // topic switch, and even when the response was null.
        handler.postDelayed(new RefreshNews(), NEWS_REFRESH_TIMEOUT);
    }

    @Override
    public void onArticleLoadCompleted(Article response) {

        // On failure the overlay opened by the row click is closed again.
        if (response == null) {
            // Nothing has been found
            progressBar.setVisibility(View.GONE);
            articleDetailView.setVisibility(View.GONE);
            articleDetailWebView.clearView();
            Log.e(TAG, "onArticleLoadComplete is null");
        } else {
            progressBar.setVisibility(View.GONE);
            String htmlCode = articleFormatter.format(response);
            articleDetailWebView.loadDataWithBaseURL("http://", htmlCode, CONTENT_FORMAT, CODE_PAGE, "about:blank");
        }
    }

    private void initList() {
        directAdapter = new DirectAdapter(this, directNewsList);
        directList.setAdapter(directAdapter);
        directList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                articleDetailView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                String url = getString(R.string.live_direct_news_details_url);
                // The detail URL is the resource prefix followed by the row id from the adapter,
                // e.g. id 42 appends "42".
                getArticle(url + Long.toString(id));

                // The action name carries the id, e.g. Direct_42.
                XitiTag.tagAction(XITI_PAGE_NAME + "_" + Long.toString(id), XitiTag.XitiTagActionType.XitiTagActionTypeAction);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the refresh chain; otherwise a pending RefreshNews could fire after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null);

        if (scrollViewItemsGenerator != null) {
            scrollViewItemsGenerator.recycle();
        }

        XitiTag.tagAction(XITI_PAGE_NAME, XitiTag.XitiTagActionType.XitiTagActionTypeExit);

        super.onDestroy();
    }

    private class RefreshNews implements Runnable {
        @Override
        public void run() {
            refreshNews();
        }
    }

    private class MenuClickListener implements CustomMenuOnItemClickListener {
        @Override
        public void onCustomMenuItemClick(String slug) {

            // Drops any pending refresh for the old URL; the new load schedules its own.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            // "Toutes", in any letter case, selects the full list. Any other slug is appended to
            // the by-topic prefix, e.g. slug "sport" gives prefix + "sport".
            if ("Toutes".equalsIgnoreCase(slug)) {
                // we need to get all news
                currentNewsUrl = getString(R.string.live_direct_news_url);
                getNews(currentNewsUrl);
            } else {
                currentNewsUrl = getString(R.string.live_direct_news_by_topic_url) + slug;
                getNews(currentNewsUrl);
            }
        }
    }

    @Override
    protected void onPause() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // commit writes synchronously, so the URL is stored before the pause finishes.
        prefs.edit().putString(NEWS_URL_KEY, currentNewsUrl).commit();
        screenShotMaker.makeAndSaveScreenshot();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // A new ScreenShotMaker is built on each resume, bound to this activity and the screen's
        // screenshot name.
        screenshotName = getString(R.string.live_screenshot_name);
        screenShotMaker = new ScreenShotMaker(this, screenshotName);
        super.onResume();
    }
}
