package com.zalrerix.androidapp.menu.menuInitializer;

import android.content.Context;
import android.view.View;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.menu.CustomMenu;
import com.zalrerix.androidapp.menu.CustomMenuOnItemClickListener;
import com.zalrerix.androidapp.menu.MenuItemCategory;
import com.zalrerix.androidapp.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Special class which help to init menu on the top of screen. Loads menu on the top of screen
 */
public class MenuHelper {
    private Context context;

    /**
     * List of menu categories
     */

    private final List<MenuItemCategory> categories = new ArrayList<MenuItemCategory>();

    private CustomMenuOnItemClickListener customMenuOnItemClickListener;

    /**
     * Default constructor
     *
     * @param context                     linked with main Activity
     * @param customMenuOnItemClickListen listener which react on menu item click
     */
    public MenuHelper(Context context, CustomMenuOnItemClickListener customMenuOnItemClickListen) {
        this.context = context;
        this.customMenuOnItemClickListener = customMenuOnItemClickListen;
    }

    /**
     * This method will load menu and apply needed actions
     * @param list list of MenuItem
     * @param anchor anchor of CustomMenu
     * @param addSport boolean flag which direct the menu to add or not to add a sport category to it
     */

    public void fillMenuWithSlugs(List<MenuItem> list, View anchor, boolean addSport) {

		/*
         * Init buttons for special menu categories (Sport, All slugs)
		 */
        final int menuItemWidth = context.getResources().getInteger(R.integer.section_popup_menu_item_width);
        final int menuItemHeight = context.getResources().getInteger(R.integer.section_popup_menu_item_height);
        final int menuItemTextSize = context.getResources().getInteger(R.integer.section_popup_menu_item_text_size);
        // Entries keep this order: the all-slugs entry first, then one per received item in list
        // order, then sport when addSport is true. For example, 3 items with addSport gives 5
        // entries.
        MenuItemCategory menuItem = new MenuItemCategory(context.getString(R.string.section_menu_all_slugs), customMenuOnItemClickListener,
                context.getString(R.string.section_menu_all_slugs_text), menuItemWidth, menuItemHeight, menuItemTextSize);
        menuItem.setMenuItemImageResource(R.drawable.icon);
        categories.add(menuItem);

		/*
		 * Init buttons for categories linked with slugs
		 */
        for (MenuItem item : list) {

            // list must be non-null. An empty list still yields the all-slugs entry.
            MenuItemCategory currentMenuItem = new MenuItemCategory(item.getSlug(), customMenuOnItemClickListener, item.getTitle(),
                    menuItemWidth, menuItemHeight, menuItemTextSize);
            currentMenuItem.setMenuItemImageResource(R.drawable.icon);
            categories.add(currentMenuItem);

        }

        // Appended after the received items, so sport is always the last entry.
        if(addSport) {
            MenuItemCategory sportItem = new MenuItemCategory(context.getString(R.string.section_menu_sport),
                    customMenuOnItemClickListener, context.getString(R.string.section_menu_sport_text),
                    menuItemWidth, menuItemHeight, menuItemTextSize);
            sportItem.setMenuItemImageResource(R.drawable.icon);
            categories.add(sportItem);
        }

        // create new popup menu
        final CustomMenu popUpMenu = new CustomMenu(context, anchor, categories, R.drawable.meteo_field);

        // Replaces any click listener already on anchor. Calling fillMenuWithSlugs twice on the
        // same helper appends every entry to categories again, and the new menu is given that
        // grown list.
        anchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu object is built once, above, and is only shown on each click.
                popUpMenu.initializeAndShowMenu();
            }

        });

    }

}
