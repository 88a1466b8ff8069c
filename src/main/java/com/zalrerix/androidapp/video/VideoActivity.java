/*
 * Shows a video section screen: a bottom category menu fetched from a backend, plus two video
 * grids, four newest and nine most viewed, that are reloaded whenever a category is chosen.
 * onCreate binds the views and requests the menu; the menu callback builds the bottom row and
 * popup menu, then starts the two video requests for the saved or default slug. Each video
 * callback parses its JSON into VideoModels and fills its own slots, hiding the slots it has no
 * model for. The chosen slug is kept in lastCheckedMenuSlug, written to activity preferences on
 * pause, and read back on the next create.
 */
package com.zalrerix.androidapp.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.SettingsActivity;
import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.backend.json.GsonFactory;
import com.zalrerix.androidapp.backend.net.NetworkServiceFacade;
import com.zalrerix.androidapp.backend.net.callback.AbstractToastedNetworkRequestCallback;
import com.zalrerix.androidapp.menu.CustomMenu;
import com.zalrerix.androidapp.menu.CustomMenuOnItemClickListener;
import com.zalrerix.androidapp.menu.MenuItemCategory;
import com.zalrerix.androidapp.screenshot.ScreenShotMaker;
import com.zalrerix.androidapp.utils.CloseActivityListener;
import com.zalrerix.androidapp.utils.DrawablesUnbinder;
import com.zalrerix.androidapp.utils.FinishActivityRunnable;
import com.zalrerix.androidapp.widget.DownloadableImageView;
import com.zalrerix.androidapp.xiti.XitiTag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class VideoActivity extends Activity implements CustomMenuOnItemClickListener {
	/**
	 * Intent extra key under which the video URL is handed to FullScreenVideoWebViewActivity.
	 */
	static final String EMBED_CODE = "Embed";
	private static final String XITI_PAGE_NAME = "TV";
	private static final String TAG = LogUtils.getLogTag(VideoActivity.class);

	/** Preferences key for the last checked menu slug */
	private static final String SAVE_SLUG_NAME = "lastSlug";

	/**
	 * Delay in milliseconds before the activity closes itself when the menu request finds no
	 * network.
	 */
	private static final int RETURN_TIMEOUT = 2000;

	private static final float IMAGE_SCALE_FACTOR = 0.5f;

	/**
	 * The nine most-viewed id arrays are parallel: index i in each names a part of the same slot,
	 * and initViews sizes the view arrays from them.
	 */
	private int[] mostViewedElementsRootId = { R.id.video_most_view_root_1,
			R.id.video_most_view_root_2, R.id.video_most_view_root_3,
			R.id.video_most_view_root_4, R.id.video_most_view_root_5,
			R.id.video_most_view_root_6, R.id.video_most_view_root_7,
			R.id.video_most_view_root_8, R.id.video_most_view_root_9 };

	private RelativeLayout[] mostViewedElementsRoot;

	private int[] imageViewCountIDmostView = {
			R.id.video_view_number_scrollable_1,
			R.id.video_view_number_scrollable_2,
			R.id.video_view_number_scrollable_3,
			R.id.video_view_number_scrollable_4,
			R.id.video_view_number_scrollable_5,
			R.id.video_view_number_scrollable_6,
			R.id.video_view_number_scrollable_7,
			R.id.video_view_number_scrollable_8,
			R.id.video_view_number_scrollable_9 };

	private TextView[] imageViewCountTextViewsMostViewed;
	/** Bottom menu layout */
	LinearLayout linearLayoutMenu;

	/** Last checked menu item */
	private String lastCheckedMenuSlug;

	/**
	 * The newest slot ids are parallel with imageTitlesIDnewest and imagesDateIDnewest; index 0 is
	 * the big top-left video and 1 to 3 the bottom row.
	 */
	private int[] imageViewsIDnewest = { R.id.video_top_left_video_img, //
			R.id.video_bottom_1, R.id.video_bottom_2, R.id.video_bottom_3 //
	};

	private int[] imageViewsIDmostView = { R.id.video_scrollable_1, //
			R.id.video_scrollable_2, R.id.video_scrollable_3, //
			R.id.video_scrollable_4, R.id.video_scrollable_5, //
			R.id.video_scrollable_6, R.id.video_scrollable_7, //
			R.id.video_scrollable_8, R.id.video_scrollable_9 //
	};

	private int[] imageTitlesIDnewest = { R.id.video_big_title, //
			R.id.video_bottom_title_1, R.id.video_bottom_title_2,
			R.id.video_bottom_title_3 };

	private int[] imageTitlesIDmostView = { R.id.video_title_scrollable_1, //
			R.id.video_title_scrollable_2, R.id.video_title_scrollable_3, //
			R.id.video_title_scrollable_4, R.id.video_title_scrollable_5, //
			R.id.video_title_scrollable_6, R.id.video_title_scrollable_7, //
			R.id.video_title_scrollable_8, R.id.video_title_scrollable_9 };

	private int[] imagesDateIDnewest = { R.id.video_big_date, //
			R.id.video_bottom_date_1, R.id.video_bottom_date_2,
			R.id.video_bottom_date_3 };

	private DownloadableImageView[] imageViewsForVideoThumbNewest;
	private DownloadableImageView[] imageViewsForVideoThumbMostView;
	private TextView[] imageTitlesTextViewsNewest;
	private TextView[] imageTitlesTextViewsMostView;
	private TextView[] imageDateTextViewsNewest;
	Map<String, TextView> bottomMenuTextViews;
	private RelativeLayout clickableMenuLayout;
	private CustomMenu customMenu;
	NetworkServiceFacade networkService;

	ScreenShotMaker screenShotMaker;

	String screenshotName;

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		// setContentView must run before initViews, since every findViewById there needs the
		// inflated layout, and networkService must exist before initializeMenu sends its request.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_window);
		XitiTag.tagPage(XITI_PAGE_NAME);
		initViews();
		networkService = new NetworkServiceFacade(this);
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		// On first launch, or with no saved value, the slug falls back to the default-select
		// string resource.
		lastCheckedMenuSlug = prefs.getString(SAVE_SLUG_NAME,
				getString(R.string.video_bottom_menu_default_select));
		// Init bottom menu
		initializeMenu(getString(R.string.video_category_backend_url),
				lastCheckedMenuSlug);
	}

	/**
	 * Creating options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Options menu item click listener
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.settings:
			final Intent myIntent = new Intent(this, SettingsActivity.class);
			startActivity(myIntent);
			handled = true;
			break;
		}
		// Items other than settings return false so the system keeps handling them.
		return handled;
	}

	@Override
	protected void onPause() {
		// Save last checked menu item to preferences
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		// commit writes synchronously, so the slug is stored before the activity can be stopped or
		// killed.
		prefs.edit().putString(SAVE_SLUG_NAME, lastCheckedMenuSlug).commit();
		// screenShotMaker is created in onResume, which the lifecycle always runs before onPause,
		// so it is set here.
		screenShotMaker.makeAndSaveScreenshot();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		screenshotName = getString(R.string.video_section_screenshot_name);
		// A new maker is built on each resume, and the screen is captured again on every pause.
		screenShotMaker = new ScreenShotMaker(this, screenshotName);
	}

	private class GetVideoModelsNewestNetworkServiceCallback extends
			AbstractToastedNetworkRequestCallback<List<VideoModel>> {

		public GetVideoModelsNewestNetworkServiceCallback(final Context context) {
			super(context);
		}

		@Override
		public void onSuccess(final List<VideoModel> response) {
			showThumbnailsNewest(response);
		}

		/**
		 * A null response yields a null list. If the content is not a JSON array, jsonArray stays
		 * null and the parser returns an empty list.
		 */
		@Override
		public List<VideoModel> parseMessage(final Message msg) {
			List<VideoModel> result = null;
			final String response = getResponse(msg);
			// A null result reaches onSuccess, whose size calls expect a list.
			if (response == null) { // if file isn't loaded
				result = null;
			} else {
				final String content = getFileContent(response);
				JSONArray jsonArray = null;
				try {
					// On a JSONException only a log entry is written and parsing continues with a
					// null array.
					jsonArray = new JSONArray(content);
				} catch (final JSONException e) {
					Log.e(TAG, "create jsonArray exception", e);
				}
				final JSONtoModuleParser parser = new JSONtoModuleParser(
						VideoActivity.this.getResources());
				// The parser gets the activity's resources, since VideoActivity.this is the outer
				// instance while this callback is an inner object.
				result = parser.parseToVideoModuleList(jsonArray);
			}
			return result;

		}

	}

	private class GetVideoModelsMostViewNetworkServiceCallback extends
			AbstractToastedNetworkRequestCallback<List<VideoModel>> {

		public GetVideoModelsMostViewNetworkServiceCallback(final Context context) {
			super(context);
		}

		@Override
		public void onSuccess(final List<VideoModel> response) {
			// Unlike the newest callback, this one fills the nine most-viewed slots and their view
			// counts.
			showThumbnailsMostViewed(response);
		}

		@Override
		public List<VideoModel> parseMessage(final Message msg) {
			List<VideoModel> result = null;
			final String response = getResponse(msg);
			if (response == null) { // if file isn't loaded
				result = null;
			} else {
				final String content = getFileContent(response);
				JSONArray jsonArray = null;
				try {
					jsonArray = new JSONArray(content);
				} catch (final JSONException e) {
					Log.e(TAG, "create jsonArray exception", e);
				}
				final JSONtoModuleParser parser = new JSONtoModuleParser(
						VideoActivity.this.getResources());
				result = parser.parseToVideoModuleList(jsonArray);
			}
			return result;
		}

	}

	private class GetMenuItemsNetworkServiceCallback extends
			AbstractToastedNetworkRequestCallback<List<com.zalrerix.androidapp.model.MenuItem>> {

		public GetMenuItemsNetworkServiceCallback(final Context context) {
			super(context);
		}

		@Override
		public void onSuccess(final List<com.zalrerix.androidapp.model.MenuItem> response) {
			fillMenuFromList(response);
		}

		@Override
		public List<com.zalrerix.androidapp.model.MenuItem> parseMessage(final Message msg) {
			List<com.zalrerix.androidapp.model.MenuItem> result;
			final String response = getResponse(msg);
			if (response == null) { // if file isn't loaded
				result = null;
			} else {
				final String content = getFileContent(response);
				// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
				// MenuItem objects rather than plain maps.
				final TypeToken<List<com.zalrerix.androidapp.model.MenuItem>> typeToken = new TypeToken<List<com.zalrerix.androidapp.model.MenuItem>>() {
				};
				result = GsonFactory.getGson().fromJson(content,
						typeToken.getType());
			}
			return result;
		}

		@Override
		public void onNoNetwork() {
			super.onNoNetwork();
			final Handler handler = new Handler();
			// The Handler binds to the calling thread's Looper; the toast from the base class
			// shows first, then after RETURN_TIMEOUT the activity is finished, since the screen
			// cannot work without a menu.
			handler.postDelayed(new FinishActivityRunnable(VideoActivity.this),
					RETURN_TIMEOUT);
		}

	}

	private void loadChanel(final String backendUrlNewest,
			final String backendUrlMostView) {
		// The two requests are independent and may finish in either order; each callback writes
		// only its own set of views, so their order does not matter.
		networkService
				.getVideoModelItems(
						backendUrlNewest,
						new GetVideoModelsNewestNetworkServiceCallback(this));
		networkService
				.getVideoModelItems(
						backendUrlMostView,
						new GetVideoModelsMostViewNetworkServiceCallback(this));
	}

	private void initViews() {
		linearLayoutMenu = (LinearLayout) this
				.findViewById(R.id.video_bottom_menu_row);
		// The view arrays are sized from the id arrays, so changing a slot count only needs the id
		// arrays and layout edited together.
		imageViewsForVideoThumbNewest = new DownloadableImageView[imageViewsIDnewest.length];
		imageViewsForVideoThumbMostView = new DownloadableImageView[imageViewsIDmostView.length];
		imageTitlesTextViewsNewest = new TextView[imageTitlesIDnewest.length];
		imageTitlesTextViewsMostView = new TextView[imageTitlesIDmostView.length];
		imageViewCountTextViewsMostViewed = new TextView[imageViewCountIDmostView.length];
		clickableMenuLayout = (RelativeLayout) this
				.findViewById(R.id.video_activity_menu_button_layout);

		int i = 0;
		while (i < imageViewsForVideoThumbNewest.length) {
			DownloadableImageView imageView = (DownloadableImageView) findViewById(imageViewsIDnewest[i]);
			imageViewsForVideoThumbNewest[i] = imageView;
			TextView title;
			// The title array has the same length as the id array that bounds this loop, so the
			// catch only logs if the arrays are made to differ.
			try {
				title = (TextView) findViewById(imageTitlesIDnewest[i]);
				imageTitlesTextViewsNewest[i] = title;
			} catch (final IndexOutOfBoundsException e) {
				Log.e(TAG, "Images more than titles to it", e);
			}

			i++;
		}

		i = 0;
		while (i < imageViewsForVideoThumbMostView.length) {
			DownloadableImageView imageView = (DownloadableImageView) findViewById(imageViewsIDmostView[i]);
			imageViewsForVideoThumbMostView[i] = imageView;
			TextView title;
			try {
				title = (TextView) findViewById(imageTitlesIDmostView[i]);
				imageTitlesTextViewsMostView[i] = title;
				// The view-count text view of slot i is looked up right after its title, so both
				// are bound in the same pass.
				title = (TextView) findViewById(imageViewCountIDmostView[i]);
				imageViewCountTextViewsMostViewed[i] = title;
			} catch (final IndexOutOfBoundsException e) {
				Log.e(TAG, "Images more than titles to it", e);
			}
			i++;
		}

		imageDateTextViewsNewest = new TextView[imagesDateIDnewest.length];
		i = 0;
		while (i < imageDateTextViewsNewest.length) {
			TextView date = (TextView) findViewById(imagesDateIDnewest[i]);
			imageDateTextViewsNewest[i] = date;
			i++;
		}

		// Most-viewed visibility is toggled on these root layouts, which hide the image, title and
		// count of a slot together.
		mostViewedElementsRoot = new RelativeLayout[mostViewedElementsRootId.length];
		i = 0;
		while (i < mostViewedElementsRootId.length) {
			RelativeLayout root = (RelativeLayout) findViewById(mostViewedElementsRootId[i]);
			mostViewedElementsRoot[i] = root;
			i++;
		}

		// Set onClick listener for exit button
		findViewById(R.id.exit_button_bar).setOnClickListener(
				new CloseActivityListener(this));
	}

	/**
	 * Fills one newest slot per item, up to 4. As in the most-viewed list, slots past the response
	 * size are hidden with GONE and keep a null model. Extra items are ignored.
	 */
	private void showThumbnailsNewest(final List<VideoModel> response) {
		final VideoModel[] videoModelsForViewNewest = new VideoModel[imageViewsIDnewest.length];
		/* Parse documents to view, hiding slots without a video */
		for (int i = 0; i < videoModelsForViewNewest.length; i++) {
			// With three videos, slots 0 to 2 become VISIBLE and slot 3 GONE; with six, all four
			// show and items 4 and 5 are dropped.
			final int visibility = i < response.size() ? View.VISIBLE : View.GONE;
			imageViewsForVideoThumbNewest[i].setVisibility(visibility);
			imageTitlesTextViewsNewest[i].setVisibility(visibility);
			imageDateTextViewsNewest[i].setVisibility(visibility);
			if (i < response.size()) {
				videoModelsForViewNewest[i] = response.get(i);
			}
		}
		/* Download thumbnails and show them on views */
		for (int i = 0; i < videoModelsForViewNewest.length && i < response.size(); i++) {
			final String thumbURL = videoModelsForViewNewest[i].getThumbnail();
			imageViewsForVideoThumbNewest[i].changeBarStyle();
			imageViewsForVideoThumbNewest[i].setImageUrl(thumbURL);
			// Titles go through Html.fromHtml, so markup or entities in the feed's title show as
			// formatted text.
			imageTitlesTextViewsNewest[i].setText(Html
					.fromHtml(videoModelsForViewNewest[i].getTitle()));
			imageDateTextViewsNewest[i]
					.setText(videoModelsForViewNewest[i].getDateForShowing());
		}
		// adding onclick listeners
		setClickListeners(videoModelsForViewNewest,
				imageViewsForVideoThumbNewest);
	}

	private void showThumbnailsMostViewed(final List<VideoModel> response) {
		final VideoModel[] videoModelsForViewMostView = new VideoModel[imageViewsIDmostView.length];
		/* Parse documents to view, hiding slots without a video */
		int i = 0;
		// size is read once and drives both passes, so a slot shown in the first pass is always
		// filled in the second.
		int size = response.size();
		while (i < videoModelsForViewMostView.length) {
			if (i < size) {
				videoModelsForViewMostView[i] = response.get(i);
				mostViewedElementsRoot[i].setVisibility(View.VISIBLE);
			} else {
				mostViewedElementsRoot[i].setVisibility(View.GONE);
			}
			i++;
		}
		/* Download thumbnails and show them on views */
		i = 0;
		while (i < videoModelsForViewMostView.length) {
			if (i < size) {
				final String thumbURL = videoModelsForViewMostView[i]
						.getThumbnail();
				imageViewsForVideoThumbMostView[i].changeBarStyle();
				imageViewsForVideoThumbMostView[i].setImageUrl(thumbURL);
				imageTitlesTextViewsMostView[i].setText(Html
						.fromHtml(videoModelsForViewMostView[i].getTitle()));
				// The count is the score followed by a localized label, for example a score of
				// 1200 gives "1200" plus the video_view_count string.
				final String views = String.format("%s %s",
						videoModelsForViewMostView[i].getScore(),
						getString(R.string.video_view_count));

				imageViewCountTextViewsMostViewed[i].setText(views);
			}
			i++;
		}
		// adding onclick listeners
		setClickListeners(videoModelsForViewMostView,
				imageViewsForVideoThumbMostView);
	}

	/**
	 * Attaches one listener per model, including null entries for hidden slots. Those views are
	 * GONE, so they cannot be clicked.
	 */
	private void setClickListeners(final VideoModel[] videoModels,
			final DownloadableImageView[] imageViewsForVideo) {
		// i walks the view array in step with the model array; callers pass both sized from the
		// same id array, so indexes match.
		int i = 0;
		for (final VideoModel currentVideo : videoModels) {
			// Each listener captures its own final currentVideo, so every slot opens its own video
			// rather than the last one bound.
			imageViewsForVideo[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					showVideoInWebView(currentVideo);
				}
			});
			i++;
		}
	}

	private void showVideoInWebView(final VideoModel videoModel) {
		// Without a URL, a short toast is shown and no activity is started.
		final String videoUrl = videoModel.getDailyMotionUrl();
		if (videoUrl != null) {
			final Intent intent = new Intent(this,
					FullScreenVideoWebViewActivity.class);
			intent.putExtra(EMBED_CODE, videoUrl);
			startActivity(intent);
		} else {
			Toast.makeText(
					this,
					getResources().getString(R.string.dailymotion_no_id_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void initializeMenu(final String backendUrl,
			final String lastCheckedSlug) {

		// Only the menu is requested here; its callback, fillMenuFromList, builds the row and
		// starts the first video load, so videos never load before the menu exists.
		networkService
				.getMenuItems(
						backendUrl,
						new GetMenuItemsNetworkServiceCallback(VideoActivity.this));
	}

	/**
	 * Builds the bottom menu and loads videos for the saved slug. A saved slug that is not among
	 * the downloaded menu slugs is replaced by the default one.
	 */
	private void fillMenuFromList(final List<com.zalrerix.androidapp.model.MenuItem> items) {
		final List<MenuItemCategory> newItems = new ArrayList<MenuItemCategory>();
		// The convertor gets this activity, which implements CustomMenuOnItemClickListener, so
		// bottom-row and popup clicks come back to onCustomMenuItemClick.
		ModelsConvertor.convertSectionItemsToMenuCategorys(newItems, items,
				getResources(), VideoActivity.this);
		addTextItemsToBottomMenu(newItems);
		// The check must follow addTextItemsToBottomMenu, which creates the map; a slug saved from
		// an older menu would otherwise make the get below return null.
		if (!bottomMenuTextViews.containsKey(lastCheckedMenuSlug)) {
			lastCheckedMenuSlug = getString(R.string.video_bottom_menu_default_select);
		}
		bottomMenuTextViews.get(lastCheckedMenuSlug).setTextColor(
				getResources().getColor(R.color.bright_white));

		// The newest URL takes the slug with no separator, the most-viewed URL adds a slash; for
		// slug "sport" this gives the content URL followed by "sport" and the most-viewed URL
		// followed by "/sport".
		String primaryBackendUrl = getString(R.string.video_content_backend_url)
				+ lastCheckedMenuSlug;
		String secondaryBackendUrl = getString(R.string.video_most_viewed_backend_url)
				+ "/" + lastCheckedMenuSlug;

		// For slug "sport" the tagged action name is "TV_sport".
		XitiTag.tagAction(XITI_PAGE_NAME + "_" + lastCheckedMenuSlug,
				XitiTag.XitiTagActionType.XitiTagActionTypeAction);

		// check for general category
		if (ModelsConvertor.GENERAL_TAG.equalsIgnoreCase(lastCheckedMenuSlug)) {
			primaryBackendUrl = getString(R.string.video_general_backend_url);
			secondaryBackendUrl = getString(R.string.video_most_viewed_backend_url);
		}
		// Init video levels with the urls from menu
		loadChanel(primaryBackendUrl, secondaryBackendUrl);
		// The popup menu is built from the same category list as the bottom row, so both offer the
		// same slugs.
		customMenu = new CustomMenu(this, findViewById(R.id.video_activity_menu_text),
				newItems,R.drawable.meteo_field);
		/* OnClick listener to show menu */
		clickableMenuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				customMenu.initializeAndShowMenu();
			}
		});
	}

	private void addTextItemsToBottomMenu(final List<MenuItemCategory> menuItems) {
		// Clear text items from last menu
		bottomMenuTextViews = new HashMap<String, TextView>();
		for (final MenuItemCategory category : menuItems) {
			final TextView textItem = TextViewForMenuCreator.createTextView(
					category, getResources(), this);
			// Add to menu layout
			bottomMenuTextViews.put(category.getMenuSlug(), textItem);
			linearLayoutMenu.addView(textItem);
		}
	}

	@Override
	public void onCustomMenuItemClick(final String slug) {
		final Collection<TextView> textViewList = bottomMenuTextViews.values();
		for (final TextView view : textViewList) {
			// All entries are reset to gray first, so exactly one, the clicked slug, ends up
			// white.
			view.setTextColor(Color.GRAY);
		}
		// The slug must be a key of bottomMenuTextViews, which holds every slug handed to the
		// categories in fillMenuFromList.
		bottomMenuTextViews.get(slug).setTextColor(Color.WHITE);
		String primaryBackendUrl = getString(R.string.video_content_backend_url)
				+ slug;
		String secondaryBackendUrl = getString(R.string.video_most_viewed_backend_url)
				+ "/" + slug;

		// check for general category
		if (ModelsConvertor.GENERAL_TAG.equalsIgnoreCase(slug)) {
			// The tag uses the GENERAL_TAG constant rather than the slug, so any letter case of
			// the general slug is logged under one name.
			XitiTag.tagAction(XITI_PAGE_NAME
					+ "_" + ModelsConvertor.GENERAL_TAG,
					XitiTag.XitiTagActionType.XitiTagActionTypeAction);
			primaryBackendUrl = getString(R.string.video_general_backend_url);
			secondaryBackendUrl = getString(R.string.video_most_viewed_backend_url);
		} else {
			XitiTag.tagAction(XITI_PAGE_NAME + "_" + slug,
					XitiTag.XitiTagActionType.XitiTagActionTypeAction);
		}
		// Init video levels with the urls from menu
		lastCheckedMenuSlug = slug;
		loadChanel(primaryBackendUrl, secondaryBackendUrl);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open popup menu; only when none is showing does it leave the
		// activity.
		if (customMenu != null && customMenu.isShowing()) {
			customMenu.close();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Bitmaps of all thirteen thumbnail views are recycled before the layout's drawables are
		// unbound and super.onDestroy runs.
		for (int i = 0; i < imageViewsForVideoThumbNewest.length; i++) {
			imageViewsForVideoThumbNewest[i].recycleBitmap();
		}
		for (int i = 0; i < imageViewsForVideoThumbMostView.length; i++) {
			imageViewsForVideoThumbMostView[i].recycleBitmap();
		}
		// The exit tag is sent under the bare page name "TV", not per category.
		XitiTag.tagAction(XITI_PAGE_NAME,
				XitiTag.XitiTagActionType.XitiTagActionTypeExit);
		DrawablesUnbinder.unbindDrawables(findViewById(R.id.video_layout));
		super.onDestroy();
	}
}
