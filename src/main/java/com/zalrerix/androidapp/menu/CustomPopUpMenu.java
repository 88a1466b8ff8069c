/*
 * Shows a drop-down menu under an anchor view, with rows built from MenuItemCategory entries.
 * Clicking a row passes its slug to that category's listener and dismisses the popup. The popup is
 * built on the first initializeAndShowMenu or isShowing call and then reused, with
 * initializeAndShowMenu toggling it between shown and dismissed. Its width and height are exactly
 * those of the measured list, whose height is capped by the room the anchor leaves.
 */
package com.zalrerix.androidapp.menu;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.backend.LogUtils;

import java.util.List;

/**
 * Class that handle creation of menu
 * being according to app style.
 */

public class CustomPopUpMenu {

    private static final String TAG = LogUtils.getLogTag(CustomPopUpMenu.class);

    private Context context;
    private View menuImageButtonAnchor;

    /**
     * Null until initializeAndShowMenu or isShowing first runs; reused from then on.
     */
    private PopupWindow menuWindow;
    /**
     * Stored, not copied; the adapter reads it for every count and row.
     */
    private List<MenuItemCategory> categories;
    private int popUpWindowBackgroundID;

    private AdapterView.OnItemClickListener onMenuItemClickListener;

    /**
     *
     * @param context context used to build the menu
     * @param menuImageButtonAnchor view the popup menu drops down from
     * @param categories list of menu items
     * @param popUpWindowBackgroundID resource id to drawable,
     *                  that will be a background of popup menu
     */

    public CustomPopUpMenu(Context context,
                           View menuImageButtonAnchor, List<MenuItemCategory> categories,
                           int popUpWindowBackgroundID) {
        this.context = context;
        this.menuImageButtonAnchor = menuImageButtonAnchor;
        this.categories = categories;
        this.popUpWindowBackgroundID = popUpWindowBackgroundID;
    }

    /**
     * Shows the popup menu, or dismisses it if it is already showing
     */

    public void initializeAndShowMenu() {
        if (menuWindow == null) {
            menuWindow = createMenuWindow(context, categories,
                    menuImageButtonAnchor);

            Log.d(TAG, "CREATE");
        }
        // Toggle: a call while the popup is up dismisses it instead.
        if (!menuWindow.isShowing()) {
            Log.d(TAG, "SHOW");
            menuWindow.showAsDropDown(menuImageButtonAnchor, 0, 0);
        } else {
            Log.d(TAG, "DISMISS");
            menuWindow.dismiss();
        }
    }

    /**
     *
     * @return true if there is popup menu on the screen
     */

    public boolean isShowing() {
        // Asking builds the popup if needed. A just-built popup is not showing, so this returns
        // false.
        if (menuWindow == null) {
            menuWindow = createMenuWindow(context, categories,
                    menuImageButtonAnchor);
            Log.d(TAG, "CREATE");
        }
        return menuWindow.isShowing();
    }

    private PopupWindow createMenuWindow(final Context context, final List<MenuItemCategory> categories, final View anchor) {
        // Inflated without a parent since the popup hosts it. The layout root must be a ListView
        // for this cast to hold.
        final ListView menuView = (ListView) LayoutInflater.from(context).inflate(R.layout.header_menu_popup, null);
        menuView.setPadding(0, 0, 0, 0);


        // Created before the adapter so the row click listeners can capture it and dismiss it.
        final PopupWindow popupWindow = new PopupWindow(menuView);
        menuView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return categories.size();
            }

            @Override
            public Object getItem(int position) {
                return categories.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) convertView;
                final MenuItemCategory category = (MenuItemCategory) getItem(position);
                // A TextView is created only when none is recycled; background and padding are set
                // once at that point.
                if (textView == null) {
                    textView = new TextView(menuView.getContext());

                    textView.setBackgroundColor(Color.TRANSPARENT);
                    textView.setPadding(0, 0, 0, 0);
                }
                // Set on every bind, so a recycled row takes its current category's size.
                textView.setHeight(category.getHeight());
                textView.setWidth(category.getWidth());

                // Bound on every call because a recycled row may now show another category.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        category.getCustomMenuOnItemClickListener().onCustomMenuItemClick(category.getMenuSlug());
                        popupWindow.dismiss();
                    }
                });

                textView.setText(category.getItemText());
                // The single-argument setTextSize reads the value as scaled pixels, so 16 gives 16
                // sp, scaled by density and the user's font size.
                textView.setTextSize(category.getTextSize());
                textView.setTextColor(Color.BLACK);


                return textView;
            }
        });

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Not focusable but touchable, so rows take clicks without the popup taking focus.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);

        //That false we don't want to hide popup window when we touched beyond it
        popupWindow.setOutsideTouchable(false);

        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(popUpWindowBackgroundID));

        // The room the anchor leaves for the popup, used as the height cap below.
        int availableHeight = popupWindow.getMaxAvailableHeight(anchor);
        // For example, with 900 px available and rows totalling 1200 px, the list measures 900
        // high and the popup matches. Shorter content keeps its own height.
        menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(
                        availableHeight,
                        View.MeasureSpec.AT_MOST
                )
        );


        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        menuView.setBackgroundColor(Color.TRANSPARENT);

        // The popup takes the measured size as is, with no extra height.
        popupWindow.setWidth(menuView.getMeasuredWidth());
        popupWindow.setHeight(menuView.getMeasuredHeight());

        return popupWindow;

    }
}
