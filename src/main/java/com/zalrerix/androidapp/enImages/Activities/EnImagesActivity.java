/*
 * Shows a grid of images for the main stream or for a section picked from a menu that is loaded
 * over the network. Each load first asks for two category lists, sport and entertainment, whose
 * titles later choose the slug colours in the grid. Only once both have answered is the image list
 * requested, and its callback builds the adapter and closes the loading dialog. The category lists
 * and the entertainment flag are shared fields that each load resets. The current URL survives
 * recreation, a screenshot is taken on each pause, and grid bitmaps are recycled on destroy.
 */
package com.zalrerix.androidapp.enImages.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.SettingsActivity;
import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.backend.json.GsonFactory;
import com.zalrerix.androidapp.backend.net.NetworkServiceFacade;
import com.zalrerix.androidapp.backend.net.callback.AbstractToastedNetworkRequestCallback;
import com.zalrerix.androidapp.enImages.ImageAdapter;
import com.zalrerix.androidapp.enImages.ImagesItem;
import com.zalrerix.androidapp.menu.CustomMenuOnItemClickListener;
import com.zalrerix.androidapp.menu.menuInitializer.GetMenuItemsNetworkServiceCallback;
import com.zalrerix.androidapp.model.EnImage;
import com.zalrerix.androidapp.screenshot.ScreenShotMaker;
import com.zalrerix.androidapp.utils.CloseActivityListener;
import com.zalrerix.androidapp.xiti.XitiTag;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class EnImagesActivity extends Activity {

    /**
     * Intent extra key for the tapped image's id, sent to the detail screen.
     */
    private final String DETAIL_ID = "detailId";
    /**
     * Bundle key for urlToLoad, written in onSaveInstanceState and read back in onCreate.
     */
    private final String CURRENT_URL_BUNDLE = "currentUrl";
    private final String IMAGES_TITLE_BUNDLE = "imagesTitle";
    private static final String TAG = LogUtils.getLogTag(EnImagesActivity.class);
    private final String XITI_MAIN_PAGE = "Diaporama";
    /**
     * Prefix for section action tags; a slug "Tennis" gives the tag "Diaporama::Diaporama_Tennis".
     */
    private final String XITI_PAGE_SUFFIX = "Diaporama::Diaporama_";
    private GridView gridView;
    private View menu;
    private ImageView closeActivityImageView;
    private ProgressDialog dialog;
    private List<EnImage> imageList;
    private ImageAdapter imageAdapter;
    /**
     * URL of the list now shown, either the main stream or the section base URL plus a slug.
     */
    private String urlToLoad;
    /**
     * The adapter reads these same list objects, and each load clears them in getImages before the
     * category callbacks fill them again.
     */
    private List<String> sportCategories = new ArrayList<>();
    private List<String> entertainmentCategories = new ArrayList<>();
    // Set when the entertainment response arrives, which may hold no items.
    private boolean entertainmentLoaded;
    private NetworkServiceFacade networkService;
    private ScreenShotMaker screenShotMaker;

    public enum CATEGORIES {
        SPORT, ENTERTAINMENT
    }

    @Override
    public void onBackPressed() {
        // While a load is in progress, the first back press only closes the dialog and the next
        // one leaves the activity.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XitiTag.tagPage(XITI_MAIN_PAGE);
        networkService = new NetworkServiceFacade(this);

        // A fresh start shows the main stream, while a recreated activity reloads the URL it last
        // loaded.
        if (savedInstanceState == null) {
            urlToLoad = getString(R.string.enImagesMainStream);
        } else {
            urlToLoad = savedInstanceState.getString(CURRENT_URL_BUNDLE);
        }

        setContentView(R.layout.en_images);

        // The views must exist before the menu request and the image load start, because their
        // callbacks fill the menu layout and the grid.
        initializeViews();
        initializeMenu(getString(R.string.enImageMenuUrl));

        getImages(urlToLoad);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled; every other item returns false.
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                result = true;
                break;

            default:
                result = false;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new maker is created on every resume, so the one used in onPause is always set, since
        // onResume runs before onPause.
        screenShotMaker = new ScreenShotMaker(this, getString(R.string.enImagesScreenshotName));
    }

    @Override
    protected void onPause() {
        super.onPause();
        screenShotMaker.makeAndSaveScreenshot();
    }

    @Override
    protected void onDestroy() {
        // getView records every cell it creates in the adapter's recycle list, so each cell's
        // bitmap is freed here and the list emptied. Nothing is done when no image list ever
        // arrived.
        if (gridView != null && imageAdapter != null) {
            List<ImagesItem> list = this.imageAdapter.getListToRecycle();
            for (ImagesItem imageItem : list) {
                imageItem.getImageView().recycleBitmap();
            }
            list.clear();
        }
        XitiTag.tagAction(XITI_MAIN_PAGE, XitiTag.XitiTagActionType.XitiTagActionTypeExit);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(CURRENT_URL_BUNDLE, urlToLoad);
        super.onSaveInstanceState(outState);
    }

    private void initializeViews() {
        this.gridView = (GridView) findViewById(R.id.enImagesGridView);
        this.menu = findViewById(R.id.enImagesMenuButtonLayout);
        this.closeActivityImageView = (ImageView) findViewById(R.id.enImagesCloseImageView);
        this.closeActivityImageView.setOnClickListener(new CloseActivityListener(this));
        // This dialog covers the first load; the image callback closes it, or back does.
        this.dialog = ProgressDialog.show(this, "", getString(R.string.loading_in_progress), true);
    }

    /**
     * Both lists are emptied first, so categories from an earlier section cannot make the image
     * request start before both new responses arrive. The two category requests run independently.
     * The image request is made from whichever callback finds both responses in.
     */
    private void getImages(String urlToLoad) {
        sportCategories.clear();
        entertainmentCategories.clear();
        entertainmentLoaded = false;
        networkService.getMenuItems(getString(R.string.categories_for_arts_stars), new LoadImagesNetworkServiceCallback(this, CATEGORIES.ENTERTAINMENT, urlToLoad));
        networkService.getMenuItems(getString(R.string.categories_for_sport), new LoadImagesNetworkServiceCallback(this, CATEGORIES.SPORT, urlToLoad));
    }

    private void initializeMenu(String url) {
        // The menu callback builds the items into the menu layout and sends their clicks to
        // MenuClickListener.
        networkService.getMenuItems(url, new GetMenuItemsNetworkServiceCallback(this, new MenuClickListener(), menu, true));
    }

    private void onNoNetworkMessage() {
        Handler handler = new Handler();
        // The activity closes one second (1000 ms) after the no-network toast, through a Handler
        // on the calling thread's looper, instead of closing at once.
        handler.postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 1000);
    }

    private class MenuClickListener implements CustomMenuOnItemClickListener {
        @Override
        public void onCustomMenuItemClick(String slug) {
            // Each click opens a new loading dialog and cancels requests still in flight before it
            // starts loading the chosen section.
            dialog = ProgressDialog.show(EnImagesActivity.this, "", getString(R.string.loading_in_progress), true);
            networkService.cancelPendingRequests();

            // "Toutes" goes back to the main stream; any other slug is appended to the section
            // base URL, so "Tennis" gives base plus "Tennis".
            if (slug.compareTo("Toutes") != 0) {
                XitiTag.tagAction(XITI_PAGE_SUFFIX + slug, XitiTag.XitiTagActionType.XitiTagActionTypeAction);

                urlToLoad = getString(R.string.enImagesSectionBaseUrl) + slug;
                getImages(urlToLoad);
            } else {
                XitiTag.tagPage(XITI_MAIN_PAGE);

                urlToLoad = getString(R.string.enImagesMainStream);
                getImages(getString(R.string.enImagesMainStream));
            }
        }
    }

    /**
     * Gets the image list, which is requested only after both category lists are filled, so the
     * adapter can colour slugs as soon as it is built.
     */
    private class EnImagesNetworkServiceCallback extends AbstractToastedNetworkRequestCallback<List<EnImage>> {

        public EnImagesNetworkServiceCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(final List<EnImage> response) {
            imageList = response;
            imageAdapter = new ImageAdapter(EnImagesActivity.this, imageList, sportCategories, entertainmentCategories);
            gridView.setAdapter(imageAdapter);
            // The id passed here comes from ImageAdapter.getItemId, which is the image's id; the
            // title is read by position from the same response list.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long dailyImageId) {
                    Intent imagedetailIntent = new Intent(EnImagesActivity.this, EnImagesDetailActivity.class);
                    imagedetailIntent.putExtra(DETAIL_ID, Long.toString(dailyImageId));
                    imagedetailIntent.putExtra(IMAGES_TITLE_BUNDLE, response.get(position).getTitle());
                    startActivity(imagedetailIntent);
                }
            });
            // the dialog is already gone when the user pressed back while loading
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }

        @Override
        public List<EnImage> parseMessage(Message msg) {
            List<EnImage> parsedResponse = null;
            // getResponse gives the path of a file that holds the response body, and Gson reads
            // the JSON array straight from that file.
            String fileWithResponse = getResponse(msg);
            if (fileWithResponse != null) {
                TypeToken<List<EnImage>> typeToken = new TypeToken<List<EnImage>>() {
                };
                try (FileReader reader = new FileReader(fileWithResponse)) {
                    parsedResponse = GsonFactory.getGson().fromJson(reader, typeToken.getType());
                } catch (FileNotFoundException e) {
                    Log.e(TAG, e.getMessage(), e);
                } catch (Throwable e) {
                    // a response that cannot be parsed leaves the result null
                }
            }
            return parsedResponse;
        }
    }

    /**
     * One instance serves each category request, and each keeps the URL of the load that started
     * it, so the image request uses that URL.
     */
    private class LoadImagesNetworkServiceCallback extends AbstractToastedNetworkRequestCallback<List<com.zalrerix.androidapp.model.MenuItem>> {

        private CATEGORIES category;
        private String currentSlugUrl;

        public LoadImagesNetworkServiceCallback(Context context, CATEGORIES category, String currentUrl) {
            super(context);
            this.category = category;
            this.currentSlugUrl = currentUrl;
        }

        @Override
        public void onSuccess(final List<com.zalrerix.androidapp.model.MenuItem> response) {

            switch (category) {
                case SPORT:
                    for (com.zalrerix.androidapp.model.MenuItem item : response) {
                        sportCategories.add(item.getTitle());
                    }
                    // "Sport" is appended after the sport titles, so the list is non-empty once
                    // the sport answer is in, even when that answer had no items. The readiness
                    // check below relies on this, and the plain "Sport" slug also gets the sport
                    // colour.
                    sportCategories.add("Sport");
                    break;

                case ENTERTAINMENT:
                    for (com.zalrerix.androidapp.model.MenuItem item : response) {
                        entertainmentCategories.add(item.getTitle());
                    }
                    entertainmentLoaded = true;
                    break;
            }

            // The images are fetched only when both responses are in. That happens in whichever
            // of the two callbacks completes second.
            if (!sportCategories.isEmpty() && entertainmentLoaded) {
                // For example, when sport answers first, the list holds at least "Sport" but the
                // flag is still false, so nothing is requested; the entertainment callback then
                // sees both and makes the request.
                networkService.getEnImages(this.currentSlugUrl, new EnImagesNetworkServiceCallback(EnImagesActivity.this));
            }
        }

        @Override
        public void onNoNetwork() {
            // A toast says there is no network, and the activity then closes after a delay.
            Toast.makeText(EnImagesActivity.this, getString(R.string.no_internet_error), Toast.LENGTH_LONG).show();
            onNoNetworkMessage();
        }

        @Override
        public void onFailure(Exception e) {
            // When a category request fails, its list or flag stays unset, so no image request
            // follows; the activity is finished instead.
            Log.e(TAG, e.getMessage(), e);
            finish();
        }

        @Override
        public List<com.zalrerix.androidapp.model.MenuItem> parseMessage(Message msg) {
            String fileContent;
            List<com.zalrerix.androidapp.model.MenuItem> parsedResponse = null;
            String fileWithResponse = getResponse(msg);
            if (fileWithResponse != null) {
                // Unlike the image callback, this one reads the whole file into a string before
                // parsing it.
                fileContent = getFileContent(fileWithResponse);
                TypeToken<List<com.zalrerix.androidapp.model.MenuItem>> typeToken = new TypeToken<List<com.zalrerix.androidapp.model.MenuItem>>() {
                };
                parsedResponse = GsonFactory.getGson().fromJson(fileContent, typeToken.getType());
            }
            return parsedResponse;
        }
    }
}
