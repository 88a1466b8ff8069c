package com.zalrerix.androidapp.menu;

/**
 * Interface that should be implemented every classes
 * that wants receive messages about clicking on one of popup menu item
 */

public interface CustomMenuOnItemClickListener {
    /**
     * Receives the menu slug of the clicked item.
     */
    void onCustomMenuItemClick(String categoryName);
}
