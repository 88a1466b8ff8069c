/*
 * Shows a drop-down menu under an anchor view, with rows built from MenuItemCategory entries.
 * Clicking a row passes its slug to that category's listener and dismisses the popup.
 * createMenuWindow builds the popup on the first initializeAndShowMenu or isShowing call, and the
 * popup is reused after that. initializeAndShowMenu toggles it, while close and show act only once
 * it exists. The popup's size comes either from the fixed width and height given to the second
 * constructor or from measuring the list, plus 35 px of height.
 */
package com.zalrerix.androidapp.menu;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

public class CustomMenu {

    private static final String TAG = LogUtils.getLogTag(CustomMenu.class);

    private Context context;
    private View menuImageButtonAnchor;

    /**
     * Null until initializeAndShowMenu or isShowing first runs; close and show do nothing before
     * then.
     */
    private PopupWindow menuWindow;
    private List<MenuItemCategory> categories;
    private int popUpWindowBackgroundID;

    /**
     * Zero means measure from content. The fixed size is used only when both values are non-zero.
     */
    private int menuWidth = 0;
    private int menuHeight = 0;

    /**
     *
     * @param context context used to build the menu
     * @param menuImageButtonAnchor view the popup menu drops down from
     * @param categories list of menu items
     * @param popUpWindowBackgroundID resource id to drawable,
     *                  that will be a background of popup menu
     */
    public CustomMenu(Context context, View menuImageButtonAnchor, List<MenuItemCategory> categories,
                      int popUpWindowBackgroundID) {
        this.context = context;
        this.menuImageButtonAnchor = menuImageButtonAnchor;
        this.categories = categories;
        this.popUpWindowBackgroundID = popUpWindowBackgroundID;
    }

    /**
     * Width and height are in pixels and bypass content measurement. Passing 300 and 0 still
     * measures from content, since both must be non-zero.
     */
    public CustomMenu(Context context, View menuImageButtonAnchor, List<MenuItemCategory> categories,
                      int popUpWindowBackgroundID, int menuWidth, int menuHeight) {
        this.context = context;
        this.menuImageButtonAnchor = menuImageButtonAnchor;
        this.categories = categories;
        this.popUpWindowBackgroundID = popUpWindowBackgroundID;
        this.menuWidth = menuWidth;
        this.menuHeight = menuHeight;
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
        if (!menuWindow.isShowing()) {
            Log.d(TAG, "SHOW");
            menuWindow.showAsDropDown(menuImageButtonAnchor, 0, 0);
        } else {

            Log.d(TAG, "DISMISS");
            menuWindow.dismiss();
        }
    }

    /**
     * @return true if there is popup menu on the screen
     */
    public boolean isShowing() {
        // Asking builds the popup if needed, and a just-built popup reports false.
        if (menuWindow == null) {
            menuWindow = createMenuWindow(context, categories,
                    menuImageButtonAnchor);

            Log.d(TAG, "CREATE");
        }
        return menuWindow.isShowing();
    }

    /**
     * Method dismisses popup menu
     */
    public void close(){
        if (menuWindow != null) {
            Log.d(TAG, "DISMISS");
            menuWindow.dismiss();
        }
    }

    /**
     * Shows the existing popup without toggling; before the popup has been created this does
     * nothing.
     */
    public void show(){
        if (menuWindow != null) {
            Log.d(TAG, "SHOW");
            menuWindow.showAsDropDown(menuImageButtonAnchor, 0, 0);
        }
    }

    private PopupWindow createMenuWindow(final Context context, final List<MenuItemCategory> categories, final View anchor) {
        // Inflated without a parent since the popup hosts it. The layout root must be a ListView
        // for this cast to hold.
        final ListView menuView = (ListView) LayoutInflater.from(context).inflate(R.layout.header_menu_popup, null);
        menuView.setPadding(0, 0, 0, 0);

        // With one row there is nothing to separate, so the divider is removed.
        if(categories.size() == 1){
            menuView.setDividerHeight(0);
        }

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
                // A TextView is created only when none is recycled. Background, padding and the
                // category's size are applied at that point.
                if (textView == null) {
                    textView = new TextView(menuView.getContext());

                    textView.setBackgroundColor(Color.TRANSPARENT);
                    textView.setPadding(0, 0, 0, 0);
                    textView.setHeight(category.getHeight());
                    textView.setWidth(category.getWidth());
                }

                // Bound on every call because a recycled row may now show another category.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        category.getCustomMenuOnItemClickListener().onCustomMenuItemClick(category.getMenuSlug());
                        popupWindow.dismiss();
                    }
                });

                textView.setText(category.getItemText());
                // The category's text size is taken as raw pixels, so 36 gives 36 px text
                // regardless of density.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, category.getTextSize());
                textView.setTextColor(Color.BLACK);


                return textView;
            }
        });

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Not focusable but touchable, so rows take clicks without the popup taking focus.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);

        // With a background drawable set, a touch outside the popup dismisses it.
        popupWindow.setOutsideTouchable(true);

        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(popUpWindowBackgroundID));
        // The room the anchor leaves for the popup. It caps the height only in the
        // content-measured branch.
        int availableHeight = popupWindow.getMaxAvailableHeight(anchor);


        if(menuWidth != 0 && menuHeight != 0) {
            // Fixed size: with 300 and 200 the list measures 300 by 200, and the popup becomes 300
            // by 235.
            menuView.measure(View.MeasureSpec.makeMeasureSpec(menuWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(menuHeight, View.MeasureSpec.EXACTLY));

        }else {
            // Width comes from the list's own content measurement; height comes from its content,
            // up to availableHeight.
            menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(availableHeight, View.MeasureSpec.AT_MOST)
            );

        }

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        menuView.setBackgroundColor(Color.TRANSPARENT);

        popupWindow.setWidth(menuView.getMeasuredWidth());
        // The popup is 35 px taller than the measured list; a list measured at 400 gives 435.
        popupWindow.setHeight(menuView.getMeasuredHeight() + 35);

        return popupWindow;

    }
}
