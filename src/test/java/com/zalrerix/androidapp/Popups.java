/*
 * Reads the app's current drop-down. It walks the root views that WindowManagerGlobal tracks,
 * newest first, and asks the adapter of the first ListView found to build each row, since a popup
 * window sits outside every activity's view tree.
 */
package com.zalrerix.androidapp;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Reads the drop-down menu (a PopupWindow around a ListView) that the app shows. */
public final class Popups {

    private Popups() {
    }

    /** The rows of the last popup list still shown, as its adapter builds them; empty if none. */
    public static List<TextView> rows() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        List<TextView> rows = new ArrayList<TextView>();
        // Goes from the last root name back, and stops at the first window whose tree holds a
        // ListView with rows. A ListView whose adapter has no rows lets the search go on to older
        // windows.
        for (int i = names.length - 1; i >= 0 && rows.isEmpty(); i--) {
            ListView list = findList(windows.getRootView(names[i]));
            if (list != null) {
                ListAdapter adapter = list.getAdapter();
                for (int row = 0; row < adapter.getCount(); row++) {
                    // Each row is a fresh view from getView, built with no recycled view, not the
                    // one on screen. The cast fails if the adapter builds something other than a
                    // TextView.
                    rows.add((TextView) adapter.getView(row, null, list));
                }
            }
        }
        return rows;
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            // The search is depth-first, so in a tree with two lists the one earlier in child
            // order is returned.
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
