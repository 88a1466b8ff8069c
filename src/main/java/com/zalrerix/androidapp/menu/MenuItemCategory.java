/*
 * Holds the display data for one popup-menu entry: a slug, the click listener, label text, width,
 * height and text size, all fixed by the constructor. Only the image resource is set later,
 * through its setter.
 */
package com.zalrerix.androidapp.menu;

/**
 * @see CustomMenu
 * Special object which contains information about each category in menu
 */
public class MenuItemCategory {
    private String slug;
    /**
     * Stays 0 unless setMenuItemImageResource is called, because the constructor does not take it.
     */
    private int menuItemImageResource;
    private CustomMenuOnItemClickListener customMenuOnItemClickListener;
    private String itemText = "";
    private int width;
    private int height;
    private int textSize;


    /**
     * No argument is checked, and a null itemText replaces the "" default.
     */
    public MenuItemCategory(String slug, CustomMenuOnItemClickListener customMenuOnItemClickListener, String itemText, int width, int height, int textSize) {
        this.slug = slug;
        this.customMenuOnItemClickListener = customMenuOnItemClickListener;
        this.itemText = itemText;
        this.width = width;
        this.height = height;
        this.textSize = textSize;
    }



    public CustomMenuOnItemClickListener getCustomMenuOnItemClickListener() {
        return customMenuOnItemClickListener;
    }

    public String getMenuSlug() {
        return slug;
    }

    public String getItemText() {
        return itemText;
    }

    public int getMenuItemImageResource() {
        return menuItemImageResource;
    }


    public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setMenuItemImageResource(int menuItemImageResource) {
        this.menuItemImageResource = menuItemImageResource;
    }
}
