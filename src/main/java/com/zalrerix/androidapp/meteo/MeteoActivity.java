/*
 * Shows a stored weather forecast for one chosen city and one of three days, and places morning or
 * afternoon icons for every listed city on a country map. onCreate restores the city, table, city
 * index and time-of-day flag from the activity's private preferences. It then wires views and
 * listeners and fills cityAndDayForWeather with the city, the backend URL and the table name. The
 * day buttons, the morning/afternoon buttons, the city dialog and the popup menu each change that
 * shared array or the flags and redraw. onPause writes the state back and saves a screenshot.
 */
package com.zalrerix.androidapp.meteo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrerix.androidapp.LegalMentionActivity;
import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.SettingsActivity;
import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.database.DatabaseQueryHelper;
import com.zalrerix.androidapp.menu.CustomMenu;
import com.zalrerix.androidapp.menu.CustomMenuOnItemClickListener;
import com.zalrerix.androidapp.menu.MenuItemCategory;
import com.zalrerix.androidapp.screenshot.ScreenShotMaker;
import com.zalrerix.androidapp.utils.CloseActivityListener;
import com.zalrerix.androidapp.widget.SelfMeasuredImageView;
import com.zalrerix.androidapp.xiti.XitiTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity which contains weather forecast status.
 */
public class MeteoActivity extends Activity implements CustomMenuOnItemClickListener, OnDrawCallback {
    private static final String TAG = LogUtils.getLogTag(MeteoActivity.class);

    private static final String TIME_OF_DAY_KEY = "isMatin";

    private static final String XITI_PAGE_NAME = "Meteo";

    private static final String CITY_NAME_INDEX_KEY = "cityIndex";

    private static final String TABLE_WEATHER_KEY = "tableWeather";

    private static final String LEGAL_MENTION_SLUG = "legalMention";

    /**
     * Hours 0 through 12 count as morning when there is no saved flag. For example, 12:45 has hour
     * 12 and is morning, while 13:00 has hour 13 and is afternoon.
     */
    private static final int MID_DAY_HOUR = 12;

    private static final int MENU_HEIGHT = 80;

    private static final int MENU_WIDTH = 200;

    private static final int CITY_SELECTION_MENU_HEIGHT = 100;

    private static final int CITY_SELECTIION_MENU_WIDTH = 300;

    /**
     * Contains forecast icon
     */
    private ImageView forecastIconMat;

    /**
     * Contains forecast icon
     */
    private ImageView forecastIconAPM;

    private TextView cloudnessMAT;

    private TextView cloudnessAPM;

    private TextView tempMAT;

    private TextView tempAPM;

    private TextView windMAT;

    private TextView windAPM;

    private TextView weatherToday;

    private TextView weatherTomorrow;

    private TextView weather2daysNext;

    private ViewGroup bigMapRoot;

    private SelfMeasuredImageView countryMap;

    /**
     * Grows by one ImageView, also added to bigMapRoot, whenever a city row is found at an index
     * at or beyond the list's size. Existing entries are reused on later redraws instead of adding
     * new views.
     */
    private List<ImageView> citiesImagesOnMap = new ArrayList<ImageView>();

    /**
     * Current city name.
     */
    private String currentCity = "Paris";

    /**
     * Index into the meteo_citys_names array. It is -1 only until onCreate reads the saved value,
     * which defaults to 1.
     */
    private int cityPositionInArray = -1;

    private int colorSelected;

    private int colorNotSelected;

    /**
     * Contains title name.
     */
    private TextView cityName;

    /**
     * Helper which define whether shown weather is for morning of evening.
     */
    private boolean isMatin;

    private TextView matinButton;

    private TextView apresMidiButton;

    private DatabaseQueryHelper databaseQueryHelper;

    /**
     * Contains city name, backend url and table name used to get weather forecast.
     */
    private String[] cityAndDayForWeather;

    /**
     * Cursor provider to manage cursors for Weather forecast.
     */
    private MeteoDatabaseCursorProvider mdbCursorProvider;

    /**
     * Menu button
     */
    private RelativeLayout menuImageButton;

    /**
     * Name of the table in database which is shown now.
     */
    private String currentTable;

    private List<MenuItemCategory> categories = new ArrayList<MenuItemCategory>();

    private CustomMenu customMenu;

    private String[] cityNameArray;

    private String screenshotName;
    private ScreenShotMaker screenShotMaker;

    private boolean ignore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meteo);

        // track this page
        XitiTag.tagPage(XITI_PAGE_NAME);
        mdbCursorProvider = new MeteoDatabaseCursorProvider(this);
        databaseQueryHelper = new DatabaseQueryHelper(this);

        Time timeNow = new Time();
        timeNow.setToNow();
        // This clock-based value is only a fallback, because the saved TIME_OF_DAY_KEY value read
        // below overrides it.
        if (timeNow.hour <= MID_DAY_HOUR) {
            isMatin = true;
        }


        // The "Nom" key is written in onPause from cityAndDayForWeather[0], so a city picked from
        // the menu or the dialog is restored here.
        currentCity = getPreferences(Activity.MODE_PRIVATE).getString("Nom", currentCity);
        currentTable = getPreferences(Activity.MODE_PRIVATE).getString(TABLE_WEATHER_KEY, "weather_today");
        cityPositionInArray = getPreferences(Activity.MODE_PRIVATE).getInt(CITY_NAME_INDEX_KEY, 1);
        isMatin = getPreferences(Activity.MODE_PRIVATE).getBoolean(TIME_OF_DAY_KEY, isMatin);

        Log.d(TAG, currentCity);

        colorSelected = getResources().getColor(R.color.meteo_color_selected_button);
        colorNotSelected = getResources().getColor(R.color.meteo_color_not_selected_button);

        // Must run before createAndShowMenu and highliteCurrentButton, which use menuImageButton
        // and the day buttons it looks up. It also colors the morning/afternoon buttons from
        // isMatin, so isMatin has to be settled first.
        initViewsByID();

        createAndShowMenu();

        // Initialize url elements
        cityAndDayForWeather = new String[3];
        cityAndDayForWeather[0] = currentCity;
        // Only currentTable is read here, so highlighting can happen before slots 1 and 2 are
        // filled.
        highliteCurrentButton();
        cityAndDayForWeather[1] = getUrlForTable(currentTable);
        cityAndDayForWeather[2] = currentTable;


        matinButton.setOnClickListener(new OnMorningEveningClickListener(true));
        apresMidiButton.setOnClickListener(new OnMorningEveningClickListener(false));
        weatherToday.setOnClickListener(new OnTopButtonClickListener(getString(R.string.meteo_backend_url_today), "weather_today"));
        weatherTomorrow.setOnClickListener(new OnTopButtonClickListener(getString(R.string.meteo_backend_url_tomorrow), "weather_tomorrow"));
        weather2daysNext.setOnClickListener(new OnTopButtonClickListener(getString(R.string.meteo_backend_url_2day_ahead), "weather_2day"));
        cityNameArray = getResources().getStringArray(R.array.meteo_citys_names);
        // The adapter rows come from the same array resource as cityNameArray, so the dialog
        // position which indexes both.
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(MeteoActivity.this, R.array.meteo_citys_names, R.layout.meteo_select_city_menu_item);

        findViewById(R.id.meteo_choose_city_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(MeteoActivity.this)
                        .setTitle(getString(R.string.meteo_select_city_title))
                         .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                cityAndDayForWeather[0] = cityNameArray[which];
                                cityPositionInArray = which;
                                // The index is stored at once, while the city name itself is only
                                // stored in onPause.
                                getPreferences(Activity.MODE_PRIVATE).edit().putInt(CITY_NAME_INDEX_KEY, which).commit();
                                showWeatherInfo(cityAndDayForWeather);

                                dialog.dismiss();
                            }
                        })
                        .create();
                alertDialog.show();
                // Sizes the dialog window to 600 by 400 pixels after it is shown.
                alertDialog.getWindow().setLayout(600, 400);
            }
        });

        findViewById(R.id.meteo_wall_item).setOnClickListener(new CloseActivityListener(this));
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings:
                Intent intentSettings = new Intent(this, SettingsActivity.class);
                startActivity(intentSettings);
                return true;
            default:
                // Unknown items return false so other handlers can process them.
                return false;
        }

    }

    /**
     * Reached through the callback registered on countryMap in initViewsByID. onCreate never calls
     * showWeatherInfo itself, so this call displays the first forecast, after the map exists to
     * position icons against.
     */
    @Override
    public void imageOnDraw(ImageView imageView) {
        showWeatherInfo(cityAndDayForWeather);
    }

    @Override
    protected void onResume() {
        // The maker is created here so that onPause, which always follows onResume, has one to
        // use.
        super.onResume();
        screenshotName = getString(R.string.meteo_section_screenshot_name);
        screenShotMaker = new ScreenShotMaker(this, screenshotName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each value is committed separately and synchronously. The city name comes from the
        // array, not from currentCity, so menu and dialog choices are kept.
        getPreferences(Activity.MODE_PRIVATE).edit().putString("Nom", cityAndDayForWeather[0]).commit();
        // save preference about city and for which day it is
        getPreferences(Activity.MODE_PRIVATE).edit().putString(TABLE_WEATHER_KEY, currentTable).commit();
        // Each value is committed in its own editor, so the four keys are written one after
        // another and not as one batch.
        getPreferences(Activity.MODE_PRIVATE).edit().putBoolean(TIME_OF_DAY_KEY, isMatin).commit();
        getPreferences(Activity.MODE_PRIVATE).edit().putInt(CITY_NAME_INDEX_KEY, cityPositionInArray).commit();
        Log.d(TAG, cityAndDayForWeather[0]);
        // A screenshot is saved on every pause.
        screenShotMaker.makeAndSaveScreenshot();
    }

    @Override
    protected void onDestroy() {
        // Closed before super.onDestroy, after which the activity makes no more queries.
        databaseQueryHelper.close();
        XitiTag.tagAction(XITI_PAGE_NAME, XitiTag.XitiTagActionType.XitiTagActionTypeExit);
        super.onDestroy();
    }

    /**
     * This method will init all views.
     */
    private void initViewsByID() {

        matinButton = (TextView) findViewById(R.id.meteo_button_matin);

        apresMidiButton = (TextView) findViewById(R.id.meteo_button_apresmidi);

        countryMap = (SelfMeasuredImageView) findViewById(R.id.meteo_country_map);
        countryMap.setCallback(this);

        forecastIconMat = (ImageView) findViewById(R.id.meteo_forecast_icon_mat);
        forecastIconAPM = (ImageView) findViewById(R.id.meteo_forecast_icon_apm);

        // Title Info
        cityName = (TextView) findViewById(R.id.meteoCityNameText);

        // Cloudness
        cloudnessMAT = (TextView) findViewById(R.id.meteoMATCloudness);
        cloudnessAPM = (TextView) findViewById(R.id.meteoAPMCloudness);

        // Temperature
        tempMAT = (TextView) findViewById(R.id.meteoMATTemp);
        tempAPM = (TextView) findViewById(R.id.meteoAPMTemp);

        // Wind Strength
        windMAT = (TextView) findViewById(R.id.meteoMATWind);
        windAPM = (TextView) findViewById(R.id.meteoAPMWind);

        // weather for today button
        weatherToday = (TextView) findViewById(R.id.meteoWeatherToday);
        weatherTomorrow = (TextView) findViewById(R.id.meteoWeatherTomorrow);
        weather2daysNext = (TextView) findViewById(R.id.meteoWeatherTwoDaysAhead);

        menuImageButton = (RelativeLayout) findViewById(R.id.meteo_activity_menu_button_layout);


        bigMapRoot = (ViewGroup) findViewById(R.id.meteo_big_map_root);
        highliteMorningEveningButton();

    }

    /**
     * This method update information about weather forecast
     */
    public void showWeatherInfo(String[] params) {
        // Reads the cityAndDayForWeather field rather than params. Every caller passes that same
        // array, so the result is the same either way.
        Cursor cursor = mdbCursorProvider.getCursor(cityAndDayForWeather);
        displayWeatherFromCursor(cursor);
    }

    private void displayWeatherFromCursor(Cursor cursor) {

        // The first row describes the selected city for the selected table. A null or empty cursor
        // goes to the else branch.
        if(cursor != null && cursor.moveToFirst()) {

            // getting all citys for selected day
            String [] citys =  getResources().getStringArray(R.array.meteo_citys_names);
            // Each picture code is turned into a drawable id through
            // PicturesMapContainer.codeToPictureMap.
            String fieldName = cursor.getString(cursor.getColumnIndex("picto_mat"));
            // setting icon for mat
            forecastIconMat.setImageDrawable(getResources().getDrawable(PicturesMapContainer.codeToPictureMap.get(fieldName)));
            // setting icon for APM
            fieldName = cursor.getString(cursor.getColumnIndex("picto_apm"));
            forecastIconAPM.setImageDrawable(getResources().getDrawable(PicturesMapContainer.codeToPictureMap.get(fieldName)));

            // Set info for Title bar
            cityName.setText(cursor.getString(cursor.getColumnIndex("Nom")));

            // Set Cloudness Mat
            cloudnessMAT.setText(cursor.getString(cursor
                    .getColumnIndex("phrase_mat")));

            // Set Cloudness APM
            cloudnessAPM.setText(cursor.getString(cursor
                    .getColumnIndex("phrase_apm")));

            // Set tempType MAT
            tempMAT.setText(cursor.getString(cursor
                    .getColumnIndex("temp_mat")) + "°C");

            // Set tempType APM
            tempAPM.setText(cursor.getString(cursor
                    .getColumnIndex("temp_apm")) + "°C");

            // Set Wind strength MAT
            windMAT.setText(cursor.getString(cursor
                    .getColumnIndex("vent_mat")));

            // Set Wind APM Text
            windAPM.setText(cursor.getString(cursor
                    .getColumnIndex("vent_apm")));

            // The detail cursor is closed before the variable is reused for the per-city map
            // queries.
            cursor.close();

            // The map icons query currentTable directly, one query per city name, instead of going
            // through mdbCursorProvider.
            SQLiteDatabase database = databaseQueryHelper.getReadableDatabase();

            for(int i = 0; i< citys.length; i++) {

                String selection = "Nom=?";

                // For example, with city "Paris" this selects rows whose Nom is Paris, with all
                // columns, and only the first row is used.
                cursor = database.query(currentTable, null, selection, new String[] { citys[i] }, null, null, null);
                if (cursor.moveToFirst()) {

                    ImageView currentWeatherPicture = null;

                    // Example: on the first redraw with three cities that all have rows, the list
                    // grows 0, 1, 2, 3 and each view is added to bigMapRoot. On the next redraw
                    // the size 3 is greater than every i, so the views are reused.
                    if(citiesImagesOnMap.size() <= i) {
                        currentWeatherPicture = new ImageView(this);
                        bigMapRoot.addView(currentWeatherPicture);
                        citiesImagesOnMap.add(currentWeatherPicture);
                    } else {
                        currentWeatherPicture = citiesImagesOnMap.get(i);
                    }

                    String weatherIconCode = null;
                    // The map icons follow isMatin, while the detail panel above always shows both
                    // morning and afternoon.
                    if (isMatin) {
                        weatherIconCode = cursor.getString(cursor
                                .getColumnIndex("picto_mat"));
                    } else {

                        weatherIconCode = cursor.getString(cursor
                                .getColumnIndex("picto_apm"));
                    }

                    // Each icon is placed from the row's latitude and longtitude strings, relative
                    // to countryMap.
                    WeatherForecastPositionProvider.setCoordinatsForWeatherIcon(this, currentWeatherPicture,
                            getResources().getDrawable(PicturesMapContainer.codeToPictureMap.get(weatherIconCode)),
                            cursor.getString(cursor.getColumnIndex("latitude")),
                            cursor.getString(cursor.getColumnIndex("longtitude")),
                            countryMap);
                    // The click listener is replaced on every redraw with the city name from this
                    // row.
                    currentWeatherPicture.setOnClickListener(new OnIconClickListener(this, cursor.getString(cursor.getColumnIndex("Nom"))));
                }
                cursor.close();
            }
            cursor.close();
        } else {
            // The cursor may be non-null but empty, and it is still closed in that case.
            if(cursor != null) {
                cursor.close();
            }

            // With no row for this city and table, the user gets the please_wait toast and the
            // views keep their previous content.
            Toast.makeText(this, getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
            Log.d(TAG, "No weather forecast info in DB");
        }
    }

    /**
     * This is special method which help us to draw menu over the screen
     */
    private void createAndShowMenu() {
        // init only one additional button
        MenuItemCategory menuItemCategory = new MenuItemCategory(LEGAL_MENTION_SLUG, this, getString(R.string.legal_mention_menu_item_name),
               MENU_WIDTH, 20, 15);
        // The only entry is the legal-mention item, 200 wide, 20 high, with text size 15. Its
        // clicks return to onCustomMenuItemClick with LEGAL_MENTION_SLUG.
        categories.add(menuItemCategory);
        // The menu itself is sized MENU_WIDTH by MENU_HEIGHT and anchored on menuImageButton.
        customMenu = new CustomMenu(this, menuImageButton, categories, R.drawable.meteo_field, MENU_WIDTH, MENU_HEIGHT);

        menuImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customMenu.initializeAndShowMenu();
            }
        });
    }

    @Override
    public void onCustomMenuItemClick(String slug) {
        // The legal slug opens LegalMentionActivity, and any other slug is treated as a city name.
        if(slug.equalsIgnoreCase(LEGAL_MENTION_SLUG)){
            Intent intentLegal = new Intent(this, LegalMentionActivity.class);
            startActivity(intentLegal);
        } else {
            String[]cityNames = getResources().getStringArray(R.array.meteo_citys_names);
            // The match ignores case, and if several names match, the last one wins. If none
            // matches, the index keeps its old value while slot 0 still becomes the slug.
            for(int i = 0; i< cityNames.length; i++) {
                if(slug.equalsIgnoreCase(cityNames[i])) {
                    cityPositionInArray = i;
                }
            }
            cityAndDayForWeather[0] = slug;
            showWeatherInfo(cityAndDayForWeather);
        }
    }

    /**
     * This method highlight current day (Today, tomorrow etc.) and change the state of these buttons
     */

    private void highliteCurrentButton() {
        // All three buttons are reset before one is highlighted, so an unknown table name leaves
        // none selected.
        weatherToday.setBackgroundColor(colorNotSelected);
        weatherTomorrow.setBackgroundColor(colorNotSelected);
        weather2daysNext.setBackgroundColor(colorNotSelected);
        if("weather_today".equalsIgnoreCase(currentTable)){
            weatherToday.setBackgroundColor(colorSelected);
        } else if("weather_tomorrow".equalsIgnoreCase(currentTable)) {
            weatherTomorrow.setBackgroundColor(colorSelected);
        } else if("weather_2day".equalsIgnoreCase(currentTable)) {
            weather2daysNext.setBackgroundColor(colorSelected);
        }
    }

    private void highliteMorningEveningButton() {
        if(isMatin) {
            matinButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.meteo_apres_matin_selected));
            apresMidiButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.meteo_apres_matin_not_selected));
        } else {
            matinButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.meteo_apres_matin_not_selected));
            apresMidiButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.meteo_apres_matin_selected));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup menu and only leaves the activity when no menu is
        // showing.
        if(customMenu.isShowing()) {
            customMenu.close();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Captures the morning or afternoon choice for one button. A click copies it to isMatin,
     * recolors both buttons and redraws so the map icons switch.
     */
    private class OnMorningEveningClickListener implements View.OnClickListener {
        boolean localIsMatin;

        public OnMorningEveningClickListener(boolean isMatin) {
          localIsMatin = isMatin;
        }

        @Override
        public void onClick(View v) {
            isMatin = localIsMatin;
            highliteMorningEveningButton();
            showWeatherInfo(cityAndDayForWeather);
        }
    }

    private class OnTopButtonClickListener implements View.OnClickListener {
        String url;
        String table;

        public OnTopButtonClickListener(String url, String table) {
            this.url = url;
            this.table = table;
        }

        @Override
        public void onClick(View v) {

            // The URL slot, the table slot and currentTable change together, so the cursor
            // provider, the highlight and the map queries agree on one day.
            cityAndDayForWeather[1] = url;
            cityAndDayForWeather[2] = table;
            currentTable = table;
            highliteCurrentButton();
            showWeatherInfo(cityAndDayForWeather);
        }
    }

    /**
     * Maps a table name to its backend URL, ignoring case. For example, "weather_2day" gives
     * meteo_backend_url_2day_ahead. Unknown names are logged and fall back to today's URL.
     */
    private String getUrlForTable(String table) {

        String urlReturn = null;
        if("weather_today".equalsIgnoreCase(table)) {
            urlReturn = getString(R.string.meteo_backend_url_today);
        } else if("weather_tomorrow".equalsIgnoreCase(table)) {
            urlReturn = getString(R.string.meteo_backend_url_tomorrow);
        } else if("weather_2day".equalsIgnoreCase(table)) {
            urlReturn = getString(R.string.meteo_backend_url_2day_ahead);
        } else {
            Log.e(TAG, "wrong table name");
            urlReturn = getString(R.string.meteo_backend_url_today);
        }
        return urlReturn;
    }
}
