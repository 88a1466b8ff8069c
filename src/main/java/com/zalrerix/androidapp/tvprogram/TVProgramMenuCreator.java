package com.zalrerix.androidapp.tvprogram;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.menu.CustomMenuOnItemClickListener;
import com.zalrerix.androidapp.menu.MenuItemCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for creating menu of channel icons
 *
 */
public class TVProgramMenuCreator {

    private Resources resources;
    private Context context;
    private LinearLayout channelMenuLayout;
    private CustomMenuOnItemClickListener clickListener;
    private static final String CHANNEL_FILE_NAME_PREFIX = "channel";
    private List<MenuItemCategory> menuItemCategoryList = new ArrayList<MenuItemCategory>();

    /**
     * Constructor loads basic parameters
     *
     * @param resources         Resources that need for create menu
     * @param context           Context that need for create menu
     * @param channelMenuLayout layout that get elements of menu
     * @param clickListener     listener notified when a channel is clicked
     */
    public TVProgramMenuCreator(Resources resources, Context context, LinearLayout channelMenuLayout,
                                CustomMenuOnItemClickListener clickListener) {
        this.resources = resources;
        this.context = context;
        this.channelMenuLayout = channelMenuLayout;
        this.clickListener = clickListener;
    }

    /**
     * Creates element of menu
     *
     * @param category   Category with channels info
     * @return element of  ImageView menu
     */

    private ImageView createChannelImageView(final MenuItemCategory category) {
        // The icon is 65 by 65 pixels, since LayoutParams sizes are in pixels, with 5-pixel
        // padding on each side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(65,65);
        int margin = resources.getInteger(R.integer.video_bottom_menu_item_margin);
        params.setMargins(margin, margin, margin, margin);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(params);
        imageView.setPadding(5,5,5,5);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // For example, slug "111" gives "channel111". A drawable with that name must exist, or the
        // lookup fails.
        String imageName = CHANNEL_FILE_NAME_PREFIX + category.getMenuSlug();

        int identifier = resources.getIdentifier(imageName,
                "drawable", "com.zalrerix.androidapp");
        imageView.setImageDrawable(resources.getDrawable(identifier));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category's listener gets the slug, which is the channel ID.
                category.getCustomMenuOnItemClickListener().onCustomMenuItemClick(category.getMenuSlug());
            }
        });

        return imageView;
    }

    /**
     * Creates menu items for all channels from resources
     *
     * @param clickListener listener notified when a channel is clicked
     */
    private void createMenuItemCategorys(CustomMenuOnItemClickListener clickListener) {

        // The array order sets the left-to-right order of the icons.
        String[] channels = resources.getStringArray(R.array.tv_program_chanel_id_array);

        int channelsIndex = 0;

        while (channelsIndex < channels.length) {
            MenuItemCategory category = new MenuItemCategory(channels[channelsIndex], clickListener,
            		"", 10, 10, 10);
            menuItemCategoryList.add(category);
            channelsIndex++;
        }

    }

    /**
     * Creates menu and returns channel image views by channel ID
     */
    public Map<String, ImageView> createMenu () {

    	Map<String, ImageView> channelMenuImagesMap = new HashMap<String, ImageView>();
    	
    	// Appends to menuItemCategoryList without clearing it, so this method must run only once.
    	// A second call would add every channel and view again.
    	createMenuItemCategorys(clickListener);

        for (MenuItemCategory category : menuItemCategoryList) {
        	ImageView imageView = createChannelImageView(category);
        	channelMenuLayout.addView(imageView);
        	// If two channels share an ID, both icons are added but the map keeps only the later
        	// one.
        	channelMenuImagesMap.put(category.getMenuSlug(), imageView);
        }

        return channelMenuImagesMap;
    }
}
