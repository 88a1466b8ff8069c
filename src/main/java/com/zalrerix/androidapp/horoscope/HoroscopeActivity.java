package com.zalrerix.androidapp.horoscope;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.androidapp.LegalMentionActivity;
import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.SettingsActivity;
import com.zalrerix.androidapp.backend.net.NetworkServiceFacade;
import com.zalrerix.androidapp.backend.net.callback.AbstractToastedNetworkRequestCallback;
import com.zalrerix.androidapp.backend.net.model.Request;
import com.zalrerix.androidapp.backend.net.model.RequestOption;
import com.zalrerix.androidapp.horoscope.xmlparse.HoroscopeHandler;
import com.zalrerix.androidapp.horoscope.xmlparse.SAXHoroscopeParser;
import com.zalrerix.androidapp.menu.CustomMenu;
import com.zalrerix.androidapp.menu.CustomMenuOnItemClickListener;
import com.zalrerix.androidapp.menu.MenuItemCategory;
import com.zalrerix.androidapp.model.HoroscopePrediction;
import com.zalrerix.androidapp.screenshot.ScreenShotMaker;
import com.zalrerix.androidapp.utils.CloseActivityListener;
import com.zalrerix.androidapp.utils.FinishActivityRunnable;
import com.zalrerix.androidapp.xiti.XitiTag;

import java.util.ArrayList;
import java.util.List;

/**
 * The class that manages the horoscope view
 * 
 */

public class HoroscopeActivity extends Activity implements
		CustomMenuOnItemClickListener {

	private static final String XITI_PAGE_NAME = "Horoscope"; 
	/**
	 * Delay in milliseconds before the activity finishes when there is no network.
	 */
	private static final int RETURN_TIMEOUT = 2000;
	private static final int MENU_WIDTH = 200;
	private static final int MENU_HEIGHT = 80;
	
	// manages the screenshot
	private ScreenShotMaker screenShotMaker;
	// manages the custom menu
	private CustomMenu customMenu;
	
	// containers for the horoscope predictions
	private TextView[] horoscopePredictionTextViews;
	/**
	 * Sign names and predictions are parallel arrays: index i in each is the same sign. Both ID
	 * arrays hold 12 entries, and setHoroscopeTextToView relies on their lengths matching.
	 */
	private TextView[] horoscopeSignNamesTextViews;
	// ids of containers for horoscope predictions, used to get them from
	// layout file and populate the textviews arrays
	private int[] horoscopePredictionTextViewsIDs = { R.id.horoscope_aries_text_view1,
			R.id.horoscope_bull_text_view2, R.id.horoscope_gemini_text_view3,
			R.id.horoscope_cancer_text_view4, R.id.horoscope_lion_text_view5,
			R.id.horoscope_virgin_text_view6,
			R.id.horoscope_balance_text_view7,
			R.id.horoscope_scorpion_text_view8,
			R.id.horoscope_sagittarius_text_view9,
			R.id.horoscope_capricorn_text_view10,
			R.id.horoscope_aquarius_text_view11, R.id.horoscope_fish_text_view12};

	// ids of text-view containers for horoscope sign names
	private int[] horoscopeSignNamesTextViewsIDs = {
			R.id.horoscope_sign_name_text1, R.id.horoscope_sign_name_text2,
			R.id.horoscope_sign_name_text3, R.id.horoscope_sign_name_text4,
			R.id.horoscope_sign_name_text5, R.id.horoscope_sign_name_text6,
			R.id.horoscope_sign_name_text7, R.id.horoscope_sign_name_text8,
			R.id.horoscope_sign_name_text9, R.id.horoscope_sign_name_text10,
			R.id.horoscope_sign_name_text11, R.id.horoscope_sign_name_text12 };
	// layout container for the button that opens/closes the menu
	private RelativeLayout menuImageButton;
	// list of menu items; here only the legal mention item
	private List<MenuItemCategory> categories = new ArrayList<MenuItemCategory>();
	
	/**
	 * The ProgressDialog to show while data load.
	 */
	private ProgressDialog dialog;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.horoscope);
		initViews();
		XitiTag.tagPage(XITI_PAGE_NAME);
		// creates and shows the customized section menu
		createAndShowMenu();
		
		dialog = ProgressDialog.show(this, "", getString(R.string.loading_in_progress), true);
		// Unlike the detail gallery, this dialog can be cancelled with back without leaving the
		// activity.
		dialog.setCancelable(true);
		
		ImageView wallImageButton = (ImageView) findViewById(R.id.horoscope_wall_item);

		NetworkServiceFacade networkService = new NetworkServiceFacade(this);
		RequestOption<Boolean> ignoreCache = new RequestOption<Boolean>(Request.IGNORE_CACHE, false);
		networkService.getHoroscopePredictionItems(this.getTodayUrl(),
				new GetHoroscopeModelsNetworkServiceCallback(this), ignoreCache);

		wallImageButton.setOnClickListener(new CloseActivityListener(this));
	}

	/**
	 * Time.month is zero-based, hence the +1, and no zero padding is added. Day 5 of month index 2
	 * gives "5-3-" followed by the four-digit year, in the device's default time zone.
	 */
	private String getTodayUrl() {
		String retVal = this.getResources().getString(
				R.string.horoscope_backend_url);
		Time time = new Time();
		time.setToNow();
		retVal += Integer.toString(time.monthDay) + "-"
				+ Integer.toString(time.month + 1) + "-"
				+ Integer.toString(time.year);
		return retVal;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// identifies the activity for the screenshot
		String screenshotName = getString(R.string.horoscope_section_screenshot_name);
		// The screenshot maker is made in onResume. Every onPause follows an onResume, so it is
		// set when onPause uses it.
		screenShotMaker = new ScreenShotMaker(this, screenshotName);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed here.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		// This exit tag pairs with the page tag sent in onCreate.
		XitiTag.tagAction(XITI_PAGE_NAME, XitiTag.XitiTagActionType.XitiTagActionTypeExit);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		screenShotMaker.makeAndSaveScreenshot();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;

		switch (item.getItemId()) {
		case R.id.settings:
			Intent preferencesActivity = new Intent(this, SettingsActivity.class);
			startActivity(preferencesActivity);
			break;
		default:
			retval = false;
		}

		return retval;
	}

	
	/**
	 * Initialize UI references
	 */
	private void initViews() {
		// fills horoscope prediction textviews
		horoscopePredictionTextViews = new TextView[horoscopePredictionTextViewsIDs.length];
		// Views are looked up in ID order, so index i matches the ID at index i.
		for (int index = 0; index < horoscopePredictionTextViews.length; index++) {
			horoscopePredictionTextViews[index] = (TextView) findViewById(horoscopePredictionTextViewsIDs[index]);
		}
		// fills horoscope sign names textviews
		horoscopeSignNamesTextViews = new TextView[horoscopeSignNamesTextViewsIDs.length];
		for (int index = 0; index < horoscopeSignNamesTextViewsIDs.length; index++) {
			horoscopeSignNamesTextViews[index] = (TextView) findViewById(horoscopeSignNamesTextViewsIDs[index]);
		}

		// gets the layout for the button that opens/closes the section menu
		menuImageButton = (RelativeLayout) findViewById(R.id.horoscope_activity_menu_button_layout);
	}

	/**
	 * Creates and shows the section menu
	 */
	private void createAndShowMenu() {
		// gets name of the menu item; here only one item
		String menuItemText = getString(R.string.legal_mention_menu_item_name);
		// creates the menu item
		MenuItemCategory category = new MenuItemCategory(LEGAL_MENTION_SLUG, this, menuItemText, MENU_WIDTH, 20, 15);
		// adds the new menu item to the list
		categories.add(category);

		// creates the menu
		customMenu = new CustomMenu(this, menuImageButton, categories, R.drawable.meteo_field, MENU_WIDTH, MENU_HEIGHT);
		
		// opens the menu when the menu button is clicked
		menuImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customMenu.initializeAndShowMenu();
			}
		});
	}
	
	/**
	 * Closes the section menu on back pressed
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The open section menu closes first. This relies on createAndShowMenu having set
		// customMenu in onCreate.
		if (customMenu.isShowing()) {
			customMenu.close();
		} else {
			super.onBackPressed();
		}
	}

	private void delayedFinish() {
		Handler handler = new Handler();
		handler.postDelayed(new FinishActivityRunnable(this), RETURN_TIMEOUT);
	}
	
	/**
	 * Hides the progress dialog and sets the sign names and predictions
	 * into their text views, skipping the first parsed item
	 * 
	 * @param horoscopePredictions
	 */
	public void setHoroscopeTextToView(List<HoroscopePrediction> horoscopePredictions) {
		// The list needs at least 13 items. Item 0 is skipped, and item i+1 fills sign view i and
		// prediction view i.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
			
		for (int index = 0; index < horoscopeSignNamesTextViews.length; index++) {
			HoroscopePrediction horoscopeTextPrediction = horoscopePredictions.get(index + 1);
			horoscopeSignNamesTextViews[index].setText(horoscopeTextPrediction.getHoroscopeSign());

			horoscopePredictionTextViews[index].setText(horoscopeTextPrediction.getHoroscopeText());
		}
	}
	
	@Override
	public void onCustomMenuItemClick(String identifier) {
		// Identifiers are compared without regard to case.
		if (identifier.equalsIgnoreCase(LEGAL_MENTION_SLUG)) {
			Intent intent = new Intent(this, LegalMentionActivity.class);
			startActivity(intent);
		}
	}

	private class GetHoroscopeModelsNetworkServiceCallback extends AbstractToastedNetworkRequestCallback<List<HoroscopePrediction>> {
		public GetHoroscopeModelsNetworkServiceCallback(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(List<HoroscopePrediction> response) {
			setHoroscopeTextToView(response);
		}

		@Override
		public void onNoNetwork() {
			super.onNoNetwork();
			// The activity finishes RETURN_TIMEOUT (2000 ms) after the superclass has handled the
			// missing network.
			delayedFinish();

		}

		@Override
		public List<HoroscopePrediction> parseMessage(Message msg) {
			List<HoroscopePrediction> retval = null;

			String fileName = getResponse(msg);
			if (fileName == null) {
				retval = null;
			} else {
				HoroscopeHandler horoscopeHandler = new HoroscopeHandler(getResources());
				SAXHoroscopeParser<HoroscopePrediction> parser = new SAXHoroscopeParser<HoroscopePrediction>(getResources(), horoscopeHandler, horoscopeHandler);
				retval = parser.parse(fileName);
			}

			return retval;
		}
	}	
	
	/** the identifier of the LegalMentionActivity item **/
	private static final String LEGAL_MENTION_SLUG = "legalMention";
}
