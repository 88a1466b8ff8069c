/*
 * Shows a drop-down popup under an anchor view that lists article comments. Each comment shows its
 * HTML-rendered title and body and, when its timestamp parses, a date and a time. createMenuWindow
 * builds the popup on the first initializeAndShowMenu or isShowing call, and the popup is reused
 * after that, so each later initializeAndShowMenu call toggles it between shown and dismissed. The
 * adapter reads the stored comment list on every request, and the popup's size comes from two
 * integer resources.
 */
package com.zalrerix.androidapp.menu;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.articleDetail.comments.CommentsItemView;
import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.model.Comment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Class that handle creation of a popup
 * listing article comments.
 */
public class CustomArticleCommentsMenuCreator {

    private Context context;
    private View menuImageButtonAnchor;

    /**
     * Null until first needed; after that the same popup and adapter are reused.
     */
    private PopupWindow menuWindow;
    /**
     * Stored, not copied; the adapter reads it for every count and row.
     */
    private List<Comment> comments;
    private int popUpWindowBackgroundID;

    private AdapterView.OnItemClickListener onMenuItemClickListener;

    /**
     * @param context context used to build the popup
     * @param menuImageButtonAnchor view the popup drops down from
     * @param comments list of comments to show
     * @param popUpWindowBackgroundID resource id to drawable,
     *                  that will be a background of popup menu
     */

    public CustomArticleCommentsMenuCreator(Context context,
                                      View menuImageButtonAnchor, List<Comment> comments,
                                      int popUpWindowBackgroundID) {
        this.context = context;
        this.menuImageButtonAnchor = menuImageButtonAnchor;
        this.comments = comments;
        this.popUpWindowBackgroundID = popUpWindowBackgroundID;
    }

    /**
     * Shows the popup, or dismisses it if it is already showing
     */

    public void initializeAndShowMenu() {
        if (menuWindow == null) {
            menuWindow = createMenuWindow(context,
                    menuImageButtonAnchor);

        }
        // Toggle: a call while the popup is up dismisses it instead.
        if (!menuWindow.isShowing()) {
            menuWindow.showAsDropDown(menuImageButtonAnchor, 0, 0);
        } else {
            menuWindow.dismiss();
        }
    }

    /**
     *
     * @return true if there is popup menu on the screen
     */

    public boolean isShowing() {
        // Asking builds the popup if needed. A newly built popup is not showing, so the first call
        // returns false.
        if (menuWindow == null) {
            menuWindow = createMenuWindow(context,
                    menuImageButtonAnchor);
        }
        return menuWindow.isShowing();
    }

    private PopupWindow createMenuWindow(final Context context, View anchor) {
        // Inflated without a parent because the popup hosts it. The layout root must be a ListView
        // for this cast to hold.
        final ListView menuView = (ListView) LayoutInflater.from(context).inflate(R.layout.header_menu_popup, null);
        menuView.setPadding(0, 0, 0, 0);

        final PopupWindow popupWindow = new PopupWindow(menuView);
        menuView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return comments.size();
            }

            @Override
            public Object getItem(int position) {
                return comments.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new CommentsItemView is built for every row request; convertView is not used.
                CommentsItemView commentsItemView = new CommentsItemView(context);
                //We will change text in commentsItemView
                final Comment comment = (Comment) getItem(position);

                // Html.fromHtml turns markup and entities in the text into styled text.
                commentsItemView.getTitleTextView().setText(Html.fromHtml(comment.getTitle()));
                commentsItemView.getBodyTextView().setText(Html.fromHtml(comment.getBody()));

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date createdAt = null;
                try {
                    // createdAt must match yyyy-MM-dd HH:mm:ss and is read in the default time
                    // zone. On failure the error is logged, and the date and time views keep what
                    // CommentsItemView gave them.
                    createdAt = format.parse(comment.getCreatedAt());
                } catch (ParseException e) {
                    Log.e(LogUtils.getLogTag(getClass()), e.getMessage(), e);
                }

                if (createdAt != null) {
                    // The Date getters count months from 0 and years from 1900, hence the +1 and
                    // +1900; month index 3 is shown as 4.
                    String date = createdAt.getDate() + "/" + (createdAt.getMonth() + 1) + "/" + (1900 + createdAt.getYear());

                    commentsItemView.getUpdatedAtTextView().setText(date);
                    commentsItemView.getTimeTextView().setText(createdAt.getHours()+":"+createdAt.getMinutes());

                }

                return commentsItemView;
            }
        });

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Not focusable but touchable, so rows take clicks without the popup taking focus.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);

        popupWindow.setOutsideTouchable(true);

        // With outside touches enabled and a background drawable set, a touch outside the popup
        // dismisses it.
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(popUpWindowBackgroundID));

        int availableHeight = popupWindow.getMaxAvailableHeight(anchor);
        menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(
                                availableHeight,
                                View.MeasureSpec.AT_MOST
                        )
        );

        // The list is made transparent so the popup's background drawable shows through.
        menuView.setBackgroundColor(Color.TRANSPARENT);

        // PopupWindow sizes are in pixels, so a resource value of 600 makes the popup 600 px wide.
        popupWindow.setWidth(context.getResources().getInteger(R.integer.article_detail_comments_width));
        popupWindow.setHeight(context.getResources().getInteger(R.integer.article_detail_comments_height));
        return popupWindow;
    }

}
