/*
 * Builds one bottom-menu entry from a MenuItemCategory: a centered gray TextView with the
 * category's text and pixel text size on a grey background, whose click reports the category's
 * slug to the category's own listener.
 */
package com.zalrerix.androidapp.video;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.menu.MenuItemCategory;

public class TextViewForMenuCreator {

	/**
	 * Creates a Text view with params from MenuItemCategory 
	 * 
	 * @param category
	 *            source of information and of onclick
	 * @param res
	 *            from activity
	 * @param context
	 *            context for the view
	 * @return the created text view
	 */
	public static TextView createTextView(final MenuItemCategory category,
			Resources res, Context context) {
		// Fixed 160 by 30 pixel params plus a right margin from resources space the entries apart
		// in a horizontal row; width and height are then also set from resource integers.
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(160,
				30);
		int margin = res.getInteger(R.integer.video_bottom_menu_item_margin);
		mParams.setMargins(0, 0, margin, 0);
		TextView textItem = new TextView(context);
		textItem.setLayoutParams(mParams);
		textItem.setWidth(res.getInteger(R.integer.video_bottom_menu_item_width));
		textItem.setHeight(res
				.getInteger(R.integer.video_bottom_menu_item_height));
		textItem.setGravity(Gravity.CENTER);
		textItem.setText(category.getItemText());
		textItem.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				category.getTextSize());
		textItem.setTextColor(Color.GRAY);
		textItem.setBackgroundDrawable(res.getDrawable(R.drawable.video_header_grey));
		textItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the slug is passed back, so the receiver must look its own state up by
				// slug, as VideoActivity does with its bottom menu map.
				category.getCustomMenuOnItemClickListener()
						.onCustomMenuItemClick(category.getMenuSlug());
			}
		});
		return textItem;
	}
}
