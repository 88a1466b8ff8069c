/*
 * Turns a network reply into a list of MenuItem and, on success, passes that list to a new
 * MenuHelper that builds the popup menu on the anchor view. parseMessage reads a file name from
 * the message, loads that file's content and converts the JSON with Gson. onSuccess then passes
 * the stored context, listener, anchor and sport flag on to the helper.
 */
package com.zalrerix.androidapp.menu.menuInitializer;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.zalrerix.androidapp.backend.json.GsonFactory;
import com.zalrerix.androidapp.backend.net.callback.AbstractToastedNetworkRequestCallback;
import com.zalrerix.androidapp.menu.CustomMenuOnItemClickListener;
import com.zalrerix.androidapp.model.MenuItem;

import java.lang.reflect.Type;
import java.util.List;

/**
 * This class is used as callback for network service which load menu into LA20MIN.
 * On success case it fills provided View with result menu categories
 */
public class GetMenuItemsNetworkServiceCallback extends AbstractToastedNetworkRequestCallback<List<MenuItem>> {

    private Context context;

    private View anchor;

    private CustomMenuOnItemClickListener customMenuOnItemClickListener;

    /**
     * This boxed Boolean is set from a primitive in the constructor, so it is not null when it is
     * unboxed in onSuccess.
     */
    private Boolean addSport;

    public GetMenuItemsNetworkServiceCallback(Context context, CustomMenuOnItemClickListener customMenuOnItemClickListener, View anchor, boolean addSport ) {
        super(context);
        this.context = context;
        this.customMenuOnItemClickListener = customMenuOnItemClickListener;
        this.anchor = anchor;
        this.addSport = addSport;

    }

    @Override
    public void onSuccess(List<MenuItem> response) {
        // Each response gets a fresh helper, so each success builds its menu from an empty
        // category list and replaces the anchor's click listener.
        MenuHelper menuHelper = new MenuHelper(context, customMenuOnItemClickListener);
        menuHelper.fillMenuWithSlugs(response, anchor, addSport);
    }

    @Override
    public List<MenuItem> parseMessage(Message msg) {
        // Stays null when getResponse yields no file name, and that null is returned as the parsed
        // result.
        List<MenuItem> menuItemsList = null;
        //here we will parse the data.
        String fileName = getResponse(msg);
        if (fileName != null) {
            String listString = getFileContent(fileName);
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // MenuItem objects rather than untyped maps.
            Type listType = new TypeToken<List<MenuItem>>() {
            }.getType();
            menuItemsList = GsonFactory.getGson().fromJson(listString, listType);
        }
        return menuItemsList;
    }

}
