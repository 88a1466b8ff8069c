package com.zalrerix.androidapp.tvprogram;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.androidapp.LegalMentionActivity;
import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.SettingsActivity;
import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.menu.CustomMenu;
import com.zalrerix.androidapp.menu.CustomMenuOnItemClickListener;
import com.zalrerix.androidapp.menu.MenuItemCategory;
import com.zalrerix.androidapp.model.Program;
import com.zalrerix.androidapp.screenshot.ScreenShotMaker;
import com.zalrerix.androidapp.tvprogram.adapter.ProgramAdapter;
import com.zalrerix.androidapp.tvprogram.adapter.ProgramEveningAdapter;
import com.zalrerix.androidapp.tvprogram.adapter.ProgramNowAdapter;
import com.zalrerix.androidapp.tvprogram.adapter.ProgramTodayAdapter;
import com.zalrerix.androidapp.utils.CloseActivityListener;
import com.zalrerix.androidapp.xiti.XitiTag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Activity that shows broadcasted, today or evening programs.
 * */
public class TVProgramActivity extends Activity implements CustomMenuOnItemClickListener {

    private static final String TAG = LogUtils.getLogTag(TVProgramActivity.class);

    /**
     * Fallback channel when nothing is saved yet. It must match an ID in
     * tv_program_chanel_id_array, because the Today view looks its icon up in channelMenuImagesMap
     * and dereferences the result.
     */
    private static final String DEFAULT_CHANNEL_ID = "111";
    /**
     * Preference keys for the restored tab and channel. Renaming them drops the saved state of
     * existing installs once.
     */
    private static final String SAVED_BUTTON_ID_NAME = "pressedButtonID";
    private static final String SAVED_CHANNEL_ID_NAME = "pressedChannelID";
    /**
     * Package passed to getIdentifier when resolving channel drawables. It must be the package
     * that owns R.
     */
    private static final String PACKAGE_NAME = "com.zalrerix.androidapp";
    private static final String RESOURCE_TYPE = "drawable";
    private static final String LEGAL_MENTION_SLUG = "legalMention";

    private static final String XITI_PAGE_NAME = "TVprogram";

    private Resources resources;
    private GridView gridView;
    private RelativeLayout menuButton;
    private ImageView currentChannelImage;
    private ProgramDetailDialog programDetailDialog;
    private Map<String, ImageView> channelMenuImagesMap;
    private ScreenShotMaker screenShotMaker;
    private String nowPressedChannelID;
    private int nowPressedButtonID;
    private LinearLayout channelMenuLayout;
    private FrameLayout channelMenuScroll;
    private List<Program> programsList;

    private ProgressDialog dialog;

    /**
     * The array order defines the button indexes used by showProgram and highlightButton: 0 = Now,
     * 1 = Today, 2 = Evening.
     */
    private int[] buttonsTextViewID = {R.id.tv_program_button_now,
                                       R.id.tv_program_button_day,
                                       R.id.tv_program_button_evening};

    private TextView[] buttonsTextView;
    /**
     * Set in onCreate from a string resource. Prefix plus channel ID gives the drawable name of
     * the channel icon.
     */
    private String CHANNEL_FILE_NAME_PREFIX;
    private TVProgramMenuCreator menuCreator = null;
    private CustomMenu customMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_program);
        resources = getResources();
        CHANNEL_FILE_NAME_PREFIX = resources.getString(R.string.tv_program_channel_file_name_prefix);

        // initViews must run before createAndShowMenu, which attaches its listener to menuButton.
        initViews();
        createAndShowMenu();

        //Loading dialog while main ProgramList not downloaded from backend
        dialog = ProgressDialog.show(this, "", getString(R.string.loading_in_progress), true);
        dialog.setCancelable(true);

        XitiTag.tagPage(XITI_PAGE_NAME);

        // The saved tab and channel are restored before the download starts, so the first
        // showProgram(List) reopens the last view.
        nowPressedButtonID = getPreferences(MODE_PRIVATE).getInt(SAVED_BUTTON_ID_NAME, 0);
        nowPressedChannelID = getPreferences(MODE_PRIVATE).getString(SAVED_CHANNEL_ID_NAME,
                DEFAULT_CHANNEL_ID);
        // Runs last so the restored tab and channel are already set when the provider delivers the
        // list.
        fillProgramListFromBackend();
    }


    /**
     * Starts ProgramListProvider in a new thread for downloading ProgramList from backend.
     */
    private void fillProgramListFromBackend() {
        // The provider gets this activity and hands the result back through showProgram(List).
        ProgramListProvider listProvider = new ProgramListProvider(this);
        new Thread(listProvider).start();
    }


    @Override
    protected void onResume() {
        super.onResume();

        String screenshotName = getString(R.string.tv_program_section_screenshot_name);
        // Created in every onResume. onPause uses it, and onPause always follows onResume, so it
        // is set there.
        screenShotMaker = new ScreenShotMaker(this, screenshotName);


    }


    @Override
    protected void onPause() {
        super.onPause();
        screenShotMaker.makeAndSaveScreenshot();
        //Save state of selected button and current channel
        getPreferences(MODE_PRIVATE).edit().putInt(SAVED_BUTTON_ID_NAME, nowPressedButtonID).commit();
        getPreferences(MODE_PRIVATE).edit().putString(SAVED_CHANNEL_ID_NAME, nowPressedChannelID).commit();
    }

    @Override
    protected void onDestroy() {
        // Closes a loading dialog that is still open when the activity goes away before the
        // download finishes.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        XitiTag.tagAction(XITI_PAGE_NAME, XitiTag.XitiTagActionType.XitiTagActionTypeExit);
        super.onDestroy();
    }

    /**
     * Creates right menu.
     *
     * @param menu menu to create
     *
     * @return true if menu was successfully created
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Defines action of right menu items.
     *
     * @return true only if click was done on exist menu item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled. Any other item returns false.
        boolean rightMenuItemPressed = false;
        switch (item.getItemId()) {
            case R.id.settings:
                rightMenuItemPressed = true;
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
        }
        return rightMenuItemPressed;
    }


    /**
     * Initializes some views from xml-file.
     */
    private void initViews() {
        currentChannelImage = (ImageView) this.findViewById(R.id.tv_program_current_chanel_icon);

        gridView = (GridView) this.findViewById(R.id.tv_program_gridview);
        gridView.setOnItemClickListener(new OnProgramClickListener());

        menuButton = (RelativeLayout) this.findViewById(R.id.tv_program_activity_menu_button_layout);

        programDetailDialog = new ProgramDetailDialog(this);
        programDetailDialog.setOwnerActivity(this);

        buttonsTextView = new TextView[buttonsTextViewID.length];

        int index = 0;
        while (index < buttonsTextViewID.length) {
            buttonsTextView[index] = (TextView) findViewById(buttonsTextViewID[index]);

            // Each listener keeps its own copy of the button index, because index keeps changing
            // in the loop.
            final class OnMenuButtonClickListener implements View.OnClickListener {
                private int id;


                public OnMenuButtonClickListener(int id) {
                    this.id = id;
                }


                @Override
                public void onClick(View v) {
                    showProgram(id, nowPressedChannelID);
                }

            }

            // The loop index is the button ID passed to showProgram, so it follows the order of
            // buttonsTextViewID.
            buttonsTextView[index].setOnClickListener(new OnMenuButtonClickListener(index));

            index++;
        }

        //Get views with ChannelMenu
        channelMenuLayout = (LinearLayout) findViewById(R.id.tv_program_bottom_channels_row);
        channelMenuScroll = (FrameLayout) findViewById(R.id.tv_program_bottom_channels_scroll_view);

        View exitButton = findViewById(R.id.tv_program_exit_button_bar);
        View.OnClickListener onClickListener = new CloseActivityListener(this);
        exitButton.setOnClickListener(onClickListener);
    }


    /**
     * Shows loaded program (now or today or eve) to activity. Called from
     * {@link ProgramListProvider}
     *
     * @param programs list of programs
     */
    public void showProgram(List<Program> programs) {
        // The dialog is dismissed even on a null result, so the loading indicator never stays up.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        if (programs != null) {
            programsList = programs;
            // Re-applies the current tab and channel to the new list.
            showProgram(nowPressedButtonID, nowPressedChannelID);

        } else {
            Log.e(TAG, "ProgramListProvider return null");
        }

    }


    /**
     * Calls methods showProgramNow(), onCustomMenuItemClick(), showProgramOnEvening() for creating and filling
     * GridView with selected programs.
     *
     * @param id         ID of selected button: Now=0, Today=1 or Eve=2.
     * @param channelsID channel to show if pressed on Today button.
     */
    private void showProgram(int id, String channelsID) {
        // Until the first list arrives, button clicks do nothing.
        if (programsList != null) {
            // The sorter gets a read-only view, so it cannot change programsList.
            ProgramsListSorter programsListSorter = new ProgramsListSorter(Collections.unmodifiableList(programsList));
            //Show programs on broadcasting now or on day for selected channel or on evening or default on broadcasting now
            switch (id) {
                case 0:
                    //Make invisible channel image in the left top corner
                    currentChannelImage.setVisibility(View.INVISIBLE);
                    showProgramNow(programsListSorter);
                    XitiTag.tagAction("TVprogram_En_ce_moment", XitiTag.XitiTagActionType.XitiTagActionTypeAction);
                    highlightButton(0);
                    break;
                case 1:
                    //Make visible channel image in the left top corner
                    currentChannelImage.setVisibility(View.VISIBLE);
                    // Today goes through the channel handler, which builds the channel menu if
                    // needed, swaps the icon and dims the other channels.
                    onCustomMenuItemClick(channelsID);
                    XitiTag.tagAction("TVprogram_Journee", XitiTag.XitiTagActionType.XitiTagActionTypeAction);
                    highlightButton(1);
                    break;
                case 2:
                    //Make invisible channel image in the left top corner
                    currentChannelImage.setVisibility(View.INVISIBLE);
                    showProgramOnEvening(programsListSorter);
                    XitiTag.tagAction("TVprogram_Soiree", XitiTag.XitiTagActionType.XitiTagActionTypeAction);
                    highlightButton(2);
                    break;
                //Default - broadcasting now
                default:
                    //Make invisible channel image in the left top corner
                    currentChannelImage.setVisibility(View.INVISIBLE);
                    showProgramNow(programsListSorter);
                    XitiTag.tagAction("TVprogram_En_ce_moment", XitiTag.XitiTagActionType.XitiTagActionTypeAction);
                    highlightButton(0);
                    break;
            }
        }
    }


    /**
     * Shows program on evening. Gets layout parameters from resources and sets them to gridView.
     *
     * @param programsListSorter sorted map of programs for each channel
     */
    private void showProgramOnEvening(ProgramsListSorter programsListSorter) {
        int columnWidth = resources.getInteger(R.integer.tv_program_layout_evening_column_width);
        int margins[] = resources.getIntArray(R.array.tv_program_layout_evening_grid_margins);
        setGridViewLayout(columnWidth, margins);
        //Invisible channel menu
        channelMenuScroll.setVisibility(View.GONE);
        //Create ProgramAdapter for sets Grid and set him
        ProgramAdapter programAdapter = new ProgramEveningAdapter(this,
                programsListSorter.getProgramsWithPhoto());
        gridView.setAdapter(programAdapter);
        programAdapter.notifyDataSetChanged();
    }


    /**
     * Shows program during day. Gets layout parameters from resources and sets them to gridView.
     *
     * @param programsListSorter sorted map of programs for each channel
     */
    private void showProgramOnToday(ProgramsListSorter programsListSorter, String chanelID) {


        int columnWidth = resources.getInteger(R.integer.tv_program_layout_today_column_width);
        int margins[] = resources.getIntArray(R.array.tv_program_layout_today_grid_margins);
        setGridViewLayout(columnWidth, margins);
        //Create ProgramAdapter for sets Grid and set him
        ProgramAdapter programAdapter = new ProgramTodayAdapter(this,
                programsListSorter.showChannel(chanelID));

        // The channel icon row is built once, on the first Today view. channelMenuImagesMap stays
        // null until then.
        if (menuCreator == null) {
            menuCreator = new TVProgramMenuCreator(getResources(),
                this, channelMenuLayout, this);
            channelMenuImagesMap = menuCreator.createMenu();
        }

        //Visible channel menu
        channelMenuScroll.setVisibility(View.VISIBLE);
        gridView.setAdapter(programAdapter);
        programAdapter.notifyDataSetChanged();

    }


    /**
     * Shows program on broadcasting now. Gets layout parameters from resources and sets them to gridView.
     *
     * @param programsListSorter sorted map of programs for each channel
     */
    private void showProgramNow(ProgramsListSorter programsListSorter) {
        int columnWidth = resources.getInteger(R.integer.tv_program_layout_now_column_width);
        int margins[] = resources.getIntArray(R.array.tv_program_layout_now_grid_margins);
        setGridViewLayout(columnWidth, margins);
        channelMenuScroll.setVisibility(View.GONE);
        //Create ProgramAdapter for sets Grid and set him
        ProgramAdapter programAdapter = new ProgramNowAdapter(this,
                programsListSorter.getBroadcastedNowPrograms());
        gridView.setAdapter(programAdapter);
        programAdapter.notifyDataSetChanged();

    }


    /**
     * Highlight clicked on button and dehighlight last clicked.
     *
     * @param clickedButton ID of clicked button
     */
    private void highlightButton(int clickedButton) {
        // Records the shown tab, which onPause saves.
        nowPressedButtonID = clickedButton;

        int index = 0;
        while (index < buttonsTextView.length) {
            if (index == clickedButton) {
                //Make font of clicked button bright white
                buttonsTextView[index].setTextColor(getResources().getColor(R.color.bright_white));
            } else {
                //Make font of last clicked button bright grey
                buttonsTextView[index].setTextColor(Color.GRAY);
            }
            index++;
        }
    }


    /**
     * Loads icon of selected channel and highlight him on the bottom menu.
     */
    @Override
    public void onCustomMenuItemClick(String channelID) {
        // The custom menu passes the legal-mention slug. Channel icons pass channel IDs, so
        // nowPressedChannelID never holds the slug.
        if (LEGAL_MENTION_SLUG.equalsIgnoreCase(channelID)) {
            // legal mention menu item selected -> open legal mention activity
            Intent intent = new Intent(this, LegalMentionActivity.class);
            startActivity(intent);
        } else {
            // Needs programsList to be loaded.
            ProgramsListSorter programsListSorter = new ProgramsListSorter(Collections.unmodifiableList(programsList));
            // Must come before the map lookups below, because this call creates
            // channelMenuImagesMap on first use.
            showProgramOnToday(programsListSorter, channelID);
            nowPressedChannelID = channelID;

            // For example, with a prefix of "channel" and ID "111" the name looked up is
            // "channel111". That drawable must exist.
            int identifier = resources.getIdentifier(CHANNEL_FILE_NAME_PREFIX + nowPressedChannelID,
                RESOURCE_TYPE, PACKAGE_NAME);
            currentChannelImage.setImageDrawable(resources.getDrawable(identifier));

            Collection<ImageView> imageViews = channelMenuImagesMap.values();
            Iterator<ImageView> imageViewIterator = imageViews.iterator();

            while (imageViewIterator.hasNext()) {
                // setAlpha takes 0 to 255. Every icon is dimmed to 70, then the selected one is
                // set back to 255 (fully opaque).
                imageViewIterator.next().setAlpha(70);
            }

            // The ID must be a key of the map, meaning an entry of the channel ID array.
            channelMenuImagesMap.get(channelID).setAlpha(255);

        }
    }


    /**
     * Create menu.
     */
    private void createAndShowMenu() {

        int menuWidth = resources.getInteger(R.integer.tv_program_menu_width);
        int menuHeight = resources.getInteger(R.integer.tv_program_menu_height);
        int menuItemHeight = resources.getInteger(R.integer.tv_program_menu_item_height);
        int menuItemTextSize = resources.getInteger(R.integer.tv_program_menu_item_text_size);
        // Holds a single category: the legal-mention item.
        List<MenuItemCategory> menuItemCategorys = new ArrayList<MenuItemCategory>(1);
        String menuName = this.getString(R.string.legal_mention_menu_item_name);
        MenuItemCategory category = new MenuItemCategory(LEGAL_MENTION_SLUG, this,
            menuName,
            menuWidth, menuItemHeight, menuItemTextSize);
        menuItemCategorys.add(category);

        // Its item clicks come back to onCustomMenuItemClick with LEGAL_MENTION_SLUG.
        customMenu = new CustomMenu(this, menuButton, menuItemCategorys, R.drawable.meteo_field, menuWidth, menuHeight);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customMenu.initializeAndShowMenu();
            }
        });

    }


    /**
     * Changes properties of GridView.
     *
     * @param columnWidth column width
     * @param margins     margin of GridView
     */
    private void setGridViewLayout(int columnWidth, int[] margins) {
        gridView.setColumnWidth(columnWidth);
        // The cast holds only while gridView's parent is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                gridView.getLayoutParams();
        // margins needs at least four values, in the order left, top, right, bottom.
        layoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
        gridView.setLayoutParams(layoutParams);
    }


    /**
     * Shows program detail dialog for the clicked GridView item.
     */
    class OnProgramClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Program program = (Program) parent.getItemAtPosition(position);
            programDetailDialog.show(program);
        }

    }


    @Override
    public void onBackPressed() {
        // Back closes the topmost overlay first: the custom menu, then the detail dialog. Only
        // when neither is open does it finish the activity.
        if (customMenu.isShowing()) {
            customMenu.close();
        } else if (programDetailDialog.isShowing()) {
            programDetailDialog.dismiss();
        } else {
            finish();
        }
    }
}
