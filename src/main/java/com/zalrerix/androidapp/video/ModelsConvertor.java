/*
 * Builds the category list for the video popup menu. The list always begins with a fixed "General"
 * entry, followed by one entry for each MenuItem. Item size, text size, icon and click listener
 * are the same for every entry.
 */
package com.zalrerix.androidapp.video;

import android.content.res.Resources;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.menu.CustomMenuOnItemClickListener;
import com.zalrerix.androidapp.menu.MenuItemCategory;
import com.zalrerix.androidapp.model.MenuItem;

import java.util.List;

/**
 * Class provides logic to prepare models for menu
 * 
 * 
 */
public class ModelsConvertor {
	public static final String GENERAL_TAG = "General";

	/**
	 * Entries are appended to the given list, which is not cleared first. For example, three items
	 * add four entries.
	 */
	public static void convertSectionItemsToMenuCategorys(
			List<MenuItemCategory> list, List<MenuItem> itemsList,
			Resources resources,
			CustomMenuOnItemClickListener clickListenerOn) {

		int menuItemWidth = resources
				.getInteger(R.integer.video_top_popup_menu_item_width);
		int menuItemHeight = resources
				.getInteger(R.integer.video_top_popup_menu_item_height);
		int menuItemTextSize = resources
				.getInteger(R.integer.video_top_popup_menu_item_text_size);
		String title = resources
				.getString(R.string.video_general_menu_item_text);

		// GENERAL_TAG identifies the first entry, while its visible title comes from resources.
		MenuItemCategory genereal = new MenuItemCategory(GENERAL_TAG,
				clickListenerOn, title, menuItemWidth, menuItemHeight,
				menuItemTextSize);
		genereal.setMenuItemImageResource(R.drawable.icon);
		list.add(genereal);

		for (MenuItem item : itemsList) {
			String title2 = item.getTitle();
			// Each item's slug becomes the tag of its entry, and its title becomes the visible
			// text.
			String tag = item.getSlug();

			MenuItemCategory itemForList = new MenuItemCategory(tag,
					clickListenerOn, title2, menuItemWidth, menuItemHeight,
					menuItemTextSize);
			itemForList.setMenuItemImageResource(R.drawable.icon);
			list.add(itemForList);
		}

	}
}
