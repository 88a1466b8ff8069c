package com.zalrerix.androidapp.section;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.SettingsActivity;
import com.zalrerix.androidapp.WallActivity;
import com.zalrerix.androidapp.articleDetail.ArticleDetailActivity;
import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.backend.json.GsonFactory;
import com.zalrerix.androidapp.backend.net.NetworkServiceFacade;
import com.zalrerix.androidapp.backend.net.callback.AbstractToastedNetworkRequestCallback;
import com.zalrerix.androidapp.menu.CustomMenuOnItemClickListener;
import com.zalrerix.androidapp.menu.menuInitializer.GetMenuItemsNetworkServiceCallback;
import com.zalrerix.androidapp.model.Section;
import com.zalrerix.androidapp.model.advertising.AdvertisingIDs;
import com.zalrerix.androidapp.screenshot.ScreenShotMaker;
import com.zalrerix.androidapp.section.CinemaPlaceHolder.SectionJSONParser;
import com.zalrerix.androidapp.section.views.NewsSectionView;
import com.zalrerix.androidapp.utils.CloseActivityListener;
import com.zalrerix.androidapp.utils.DrawablesUnbinder;
import com.zalrerix.androidapp.utils.StringParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Base class for the section pages.
 */
public class BaseSectionActivity extends Activity {

    /**
     * Log tag derived from this class, shared by the activity and its inner callbacks.
     */
    private static final String TAG = LogUtils.getLogTag(BaseSectionActivity.class);
    /**
     * Bundle key for the current title slug, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private final String CURRENT_SECTION = "currentSection";

    private JSONArray slugJSONArray = null;

    // Containing all the views for this activity.
    private List<View> articleView = new ArrayList<View>();
    /**
     * Null or empty means nothing is loaded yet. onSuccess then fills every article, and
     * MenuClickListener sets it back to null so the next result always refills.
     */
    protected List<Section> sectionContainer = null;

    // SAS Banner reference
    protected SASBannerView sasBannerView;
    private Bundle savedInstanceBundle;

    // Others
    private ScreenShotMaker screenShotMaker;
    /**
     * Set by onNoNetwork so that onPause, which still runs as the activity finishes, skips the
     * screenshot.
     */
    protected Boolean noNetwork = false;

    // Section section_url
    protected String sectionUrl;

    // Resource ID
    protected int sectionId;

    // title
    private String currentSlug;

    // Network service
    protected NetworkServiceFacade networkService;

    // All views
    private TextView sectionTitleTextView;
    protected ProgressBar progressBar;
    protected RelativeLayout exitLayout;
    private LinearLayout titleBar;
    private RelativeLayout menuLayout;
    private RelativeLayout clickableMenuLayout;
    private RelativeLayout layoutToHide;

    // ----------------------------------------------------------------------------
    // | Superclass overrides
    // ----------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The "section_url" extra holds a string resource id, not a URL. The same id drives the
        // header, title and screenshot-name switches.
        super.onCreate(savedInstanceState);

        // Instantiate the new network service
        networkService = new NetworkServiceFacade(this);

        // Get resource id from callee Intent
        sectionId = getIntent().getIntExtra(SectionConstants.SECTION_URL, 0);

        // Get the URL
        if (savedInstanceState == null) {
            // On first creation the URL is the string behind the resource id. After recreation the
            // saved URL is used instead, so a category picked from the menu survives rotation.
            sectionUrl = getString(sectionId);
        } else {
            // If the screen orientation changes, restore the section url with the savedInstanceState.
            savedInstanceBundle = savedInstanceState;
            sectionUrl = savedInstanceBundle.getString(SectionConstants.SECTION_URL);
            // A restored slug makes changeHeader keep the chosen category title rather than the
            // channel default.
            currentSlug = savedInstanceBundle.getString(CURRENT_SECTION);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.settings:
                Intent myIntent = new Intent(BaseSectionActivity.this,
                        SettingsActivity.class);
                BaseSectionActivity.this.startActivity(myIntent);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        savedInstanceState.putString(SectionConstants.SECTION_URL, sectionUrl);
        // Both keys must match the ones read in onCreate.
        savedInstanceState.putString(CURRENT_SECTION, currentSlug);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Find the screenshot file name according to section.
        String screenShotFileName = resolveScreenshotName();

        // Screen shot views
        this.screenShotMaker = new ScreenShotMaker(this, screenShotFileName);
    }

    /**
     * Find the screen name based on the page section id correspondance.
     * @return The generated page name, or null for an unknown section.
     */
    private String resolveScreenshotName() {
        // Stays null for any section id other than the three listed, and that null is passed on to
        // ScreenShotMaker.
        String name = null;

        switch (sectionId) {
            case R.string.arts_stars:
                name = getString(R.string.entertainment_section_screenshot_name);
                break;
            case R.string.actu_generale:
                name = getString(R.string.actu_section_screenshot_name);
                break;
            case R.string.sport:
                name = getString(R.string.sport_section_screenshot_name);
                break;
            default:
                break;
        }

        return name;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Make a screen shot of the activity if we have the network.
        if (!noNetwork) {
            // screenShotMaker is created in onResume, which always runs before onPause.
            screenShotMaker.makeAndSaveScreenshot();
        }
    }

    /**
     * Unbinds all drawables inside the current page to free memory.
     *
     * @param view the current view.
     */
    private void unbindDrawables(View view) {
        DrawablesUnbinder.unbindDrawables(view);
    }

    // ----------------------------------------------------------------------------
    // | Private members
    // ----------------------------------------------------------------------------

    /**
     * Fill the article fields.
     *
     * @param sectionContainer List of sections taken from the network
     */
    protected void fillArticlesWithInfo(List<Section> sectionContainer) {
        SectionJSONParser sectionJSONParser = new SectionJSONParser();

        // Views and sections are paired by index. If there are fewer sections than views, get(i)
        // throws; the exception is logged per view and the loop goes on, so the extra views keep
        // their old content.
        for (int i = 0; i < articleView.size(); i++) {
            try {
                sectionJSONParser.fillArticlesWithInfo(this, sectionContainer.get(i), articleView.get(i));
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        // After filling, set listener
        setListenersOnArticles();
    }

    /**
     * Assign click listeners on article's views.
     */
    private void setListenersOnArticles() {
        // One listener is shared by every article. Only NewsSectionView gets it, because onClick
        // casts to that type.
        SectionItemClickListener clickListener = new SectionItemClickListener();

        for (View object : articleView) {
            if (object instanceof NewsSectionView) {
                object.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Extract the advertising ids from the given xml file id.
     * Content must be in the following order:
     * - site
     * - page
     * - format
     * @param xmlFileId
     * @return an AdvertisingIDs instance.
     */
    protected AdvertisingIDs getAdIds(int xmlFileId) {
        String[] ids = this.getResources().getStringArray(xmlFileId);
        // The array resource needs at least three entries (site, page, format), else this throws
        // ArrayIndexOutOfBoundsException.
        return new AdvertisingIDs(ids[0], ids[1], ids[2]);
    }

    /**
     * Init all views before loading content.
     *
     * @param siteId
     * @param pageId
     * @param formatID
     * @param forthPave
     */
    protected void initSectionViews(Integer siteId, String pageId, Integer formatID, boolean forthPave) {
        // Get the progress bar
        // Get the sectionTitle
        sectionTitleTextView = (TextView) findViewById(R.id.sectionTitle);
        // These lookups only work after setContentView, and the layout must contain every id. A
        // missing exitButtonBar fails on the next line.
        titleBar = (LinearLayout) findViewById(R.id.titleBar);
        menuLayout = (RelativeLayout) findViewById(R.id.sectionActivityMenuButtonLayout);
        clickableMenuLayout = (RelativeLayout) findViewById(R.id.sectionClickableLayoutMenu);
        progressBar = (ProgressBar) this.findViewById(R.id.sectionProgressBar);
        layoutToHide = (RelativeLayout) findViewById(R.id.sectionLayoutToHide);
        exitLayout = (RelativeLayout) findViewById(R.id.exitButtonBar);
        exitLayout.setOnClickListener(new CloseActivityListener(this));

        // Instantiate the class AddArticleViewsToSectionActivity with 2 parameters: (sectionActivity abstract class, current Activity).
        AddArticleViewsToSectionActivity articleViewsAdder = new AddArticleViewsToSectionActivity(this, this);

        // Generate the article views.
        articleView = articleViewsAdder.getArticlesViewsArray(siteId, pageId, formatID, forthPave);
    }

    /**
     * Hide the rubriques menu, and show the loading circle.
     */
    protected void showProgressBar() {
        // Guarded because it can run before initSectionViews. hideProgressBar has no guard and
        // must only run after the views are found.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            layoutToHide.setVisibility(View.GONE);
        }
    }

    /**
     * Show the rubrique menu
     */
    protected void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        layoutToHide.setVisibility(View.VISIBLE);
    }

    /**
     * Storing the slug here is what lets it be saved on rotation. newTitle must be non-null, and
     * upper-casing uses the default locale.
     */
    private void setNewTitle(String newTitle) {
        currentSlug = newTitle;
        sectionTitleTextView.setText(newTitle.toUpperCase());
    }

    private void setDefaultSectionTitle(int sectionId) {
        switch (sectionId) {
            case R.string.arts_stars:
                setNewTitle(getString(R.string.entertainment_channel_title));
                break;
            case R.string.sport:
                setNewTitle(getString(R.string.sport_channel_title));
                break;
            // For R.string.actu_generale and default
            default:
                setNewTitle(getString(R.string.actuality_channel_title));
        }
    }

    private void setTitleBarColor(int drawableId) {
        titleBar.setBackgroundDrawable(this.getResources().getDrawable(drawableId));
        menuLayout.setBackgroundDrawable(this.getResources().getDrawable(drawableId));
    }

    /**
     * Changes the section header according to the section id.
     * @param sectionId the id of the section.
     */
    protected void changeHeader(int sectionId) {
        // Holds a color resource id. Every switch path assigns it before the loop below reads it.
        int slugTextColor;

        // Change the section header image
        switch (sectionId) {
            case R.string.arts_stars:

                if (currentSlug != null) {
                    setNewTitle(currentSlug);
                } else {
                    setNewTitle(getString(R.string.entertainment_channel_title));
                }
                slugTextColor = R.color.entertainment_color;
                setTitleBarColor(R.drawable.section_header_red);
                // Each header change starts a network request for that channel's menu categories.
                initializeMenu(getString(R.string.categories_for_arts_stars));

                break;

            case R.string.sport:

                if (currentSlug != null) {
                    setNewTitle(currentSlug);
                } else {
                    setNewTitle(getString(R.string.sport_channel_title));
                }

                setTitleBarColor(R.drawable.section_header_lightblue);
                slugTextColor = R.color.sport_color;
                initializeMenu(getString(R.string.categories_for_sport));

                break;

            default:
            // The default label shares this block, so unknown ids get the general-news header.
            case R.string.actu_generale:

                if (currentSlug != null) {
                    setNewTitle(currentSlug);
                } else {
                    setNewTitle(getString(R.string.actuality_channel_title));
                }

                slugTextColor = R.color.actuality_color;
                setTitleBarColor(R.drawable.section_header_blue);
                initializeMenu(getString(R.string.categories_for_actu));

                break;
        }

        // Change the slugs colors
        for (View view : articleView) {
            if (view instanceof NewsSectionView) {
                ((NewsSectionView) view).setSlugTextColor(slugTextColor);
            }
        }
    }

    private void initializeMenu(String menu) {
        // Prepare an empty service call
        GetMenuItemsNetworkServiceCallback callback =
                new GetMenuItemsNetworkServiceCallback(this, new MenuClickListener(), findViewById(R.id.sectionClickableLayoutMenu), false);

        // Call the service
        networkService.getMenuItems(menu, callback);
    }

    // ----------------------------------------------------------------------------
    // | Private subclasses
    // ----------------------------------------------------------------------------

    /**
     * SectionItemClickListener handles clicks on the articles.
     */
    private class SectionItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // The cast holds because setListenersOnArticles attaches this listener only to
            // NewsSectionView.
            NewsSectionView newsSectionView = (NewsSectionView) v;
            NewsPreviewModel newsPreviewModel = newsSectionView.getModel();

            // Views not filled yet have no model, so a click on them does nothing.
            if (newsPreviewModel != null) {
                // Create the intent to call the ArticleDetailActivity with the id of the article
                Intent myIntent = new Intent(BaseSectionActivity.this, ArticleDetailActivity.class);
                // The extra is named "article_url" but carries the numeric article id.
                myIntent.putExtra(SectionConstants.ARTICLE_URL, newsPreviewModel.getId());
                BaseSectionActivity.this.startActivity(myIntent);
            }
        }
    }

    /**
     * The Callback to be used with the network service.
     * It is responsible for parsing the result and populating the fields.
     */
    protected class GetSectionsNetworkServiceCallback extends AbstractToastedNetworkRequestCallback<List<Section>> {

        /**
         *
         * @param context
         */
        public GetSectionsNetworkServiceCallback(Context context) {
            super(context);
        }

        @Override
        public List<Section> parseMessage(Message msg) {
            // Call a parser
            String filename = getResponse(msg);
            // With no response file, parsing yields null.
            if (filename == null) {
                return null;
            }

            String response = getFileContent(filename);

            // Parse result
            Type listSectionType = new TypeToken<List<Section>>() {
            }.getType();

            return GsonFactory.getGson().fromJson(response, listSectionType);
        }

        @Override
        public void onSuccess(List<Section> sections) {

            try {
                // Show the bottom menu when the load is finished
                LinearLayout scrollView = (LinearLayout) findViewById(R.id.sectionScrollViewLayout);
                scrollView.setVisibility(View.VISIBLE);

                // Refresh path. The first element's updatedAt of the stored list is compared with
                // the new one, and articles are refilled only when the strings differ. The stored
                // list itself is not replaced, so later results are still compared with the first
                // one loaded. An empty first list counts as nothing loaded.
                if (sectionContainer != null && !sectionContainer.isEmpty()) {
                    // Get lastArticleLoadedId
                    String lastArticleLoadedId = sectionContainer.get(0).getUpdatedAt();
                    // Get currentLastArticleId
                    String currentLastArticleId = sections.get(0).getUpdatedAt();

                    if (lastArticleLoadedId.compareTo(currentLastArticleId) != 0) {
                        fillArticlesWithInfo(sections);
                        hideProgressBar();
                    }
                } else {
                    // First load, or the first load after a menu change reset sectionContainer to
                    // null.
                    sectionContainer = sections;
                    fillArticlesWithInfo(sections);
                    hideProgressBar();
                }

            } catch (Exception e) {
                Log.e(TAG, e.toString() + " while filling articles with result JSON", e);
            }
        }

        @Override
        public void onNoNetwork() {
            // Must be set before finish so onPause does not take a screenshot of an empty page.
            noNetwork = true;
            LinearLayout scrollView = (LinearLayout) findViewById(R.id.sectionScrollViewLayout);
            scrollView.setVisibility(View.INVISIBLE);

            Toast.makeText(BaseSectionActivity.this, getString(R.string.section_no_internet_connection), Toast.LENGTH_LONG).show();

            Intent myIntent = new Intent(BaseSectionActivity.this, WallActivity.class);
            BaseSectionActivity.this.startActivity(myIntent);
            // Returns the user to WallActivity, which replaces this screen.
            BaseSectionActivity.this.finish();
        }

        @Override
        public void onFailure(Exception e) {
            // Any other failure closes the section with no redirect.
            BaseSectionActivity.this.finish();
        }
    }

    /**
     * Handle menu click.
     */
    private class MenuClickListener implements CustomMenuOnItemClickListener {
        @Override
        public void onCustomMenuItemClick(String selectedSlug) {

            String newUrl;

            // Choosing the "all" entry restores the channel's own URL and default title.
            if (selectedSlug.compareTo(getString(R.string.section_menu_all_slugs)) != 0) {
                if (sectionId != R.string.sport) {
                    // Generic categories append the slug to a base URL. Sport instead substitutes
                    // the slug into a template string.
                    newUrl = getString(R.string.url_for_custom_category) + selectedSlug;
                } else {
                    newUrl = getString(R.string.url_for_custom_category_sport_channel);
                    newUrl = StringParser.replaceSequence(newUrl,
                            getString(R.string.section_sport_stream_custom_category_seq_to_replace),
                            selectedSlug);
                }

                setNewTitle(selectedSlug);
            } else {
                newUrl = getString(sectionId);
                setDefaultSectionTitle(sectionId);
            }

            sectionUrl = newUrl;
            // Reset so the coming onSuccess treats the result as a first load and refills every
            // article.
            sectionContainer = null;
            showProgressBar();
            // Cancelling first keeps a late response for the previous category from being handled
            // after this request.
            networkService.cancelPendingRequests();

            networkService.getSections(sectionUrl, new GetSectionsNetworkServiceCallback(BaseSectionActivity.this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancel pending requests and recycle bitmaps.
        this.networkService.cancelPendingRequests();
        // Every NewsSectionView must have a downloadable image view here, or this throws.
        for (View view : articleView) {
            if (view instanceof NewsSectionView) {
                ((NewsSectionView) view).getDownloadableImageView().recycleBitmap();
            }
        }

        // Be sure to call onDestroy method on the banner (if not null).
        if (sasBannerView != null) {
            // Only subclasses that find a banner view in their layout assign it, so it may be
            // null.
            sasBannerView.onDestroy();
        }
    }

    /**
     * Loads given advertising ids and deal with its response.
     * @param site
     * @param page
     * @param format
     */
    protected void loadBannerAd(int site, String page, int format) {
        // The handler only logs; a failed ad leaves the rest of the page unchanged.
        SASAdView.AdResponseHandler bannerAdResponseHandler = new SASAdView.AdResponseHandler() {
            @Override
            public void adLoadingCompleted(SASAdElement baseAdElement) {
                Log.i(TAG, "Banner loading completed");
            }
            @Override
            public void adLoadingFailed(Exception e) {
                Log.i(TAG, "Banner loading failed: " + e.getMessage());
            }
        };

        // Start loading the banner with appropriate ids.
        sasBannerView.loadAd(site, page, format, true, "", bannerAdResponseHandler);
    }

    /**
     * Handle the business aspect of back button press.
     */
    @Override
    public void onBackPressed() {
        // Pending section and menu requests are dropped once the default back handling has run.
        super.onBackPressed();

        // Cancel pending requests.
        this.networkService.cancelPendingRequests();

    }
}
