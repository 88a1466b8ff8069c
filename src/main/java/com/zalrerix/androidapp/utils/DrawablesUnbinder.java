/*
 * Detaches background drawables and removes child views across a whole view tree, so the tree
 * stops holding on to the activity once its screen is torn down.
 */
package com.zalrerix.androidapp.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Frees the drawables of a view tree, typically from onDestroy.
 */
public class DrawablesUnbinder {

	/**
	 * Clears each background's callback and removes children depth first, so drawables and views
	 * drop their references to the activity. A null view is ignored.
	 *
	 * @param view the root of the tree to unbind
	 */
	public static void unbindDrawables(View view) {
		// Depth-first: each child is unbound before removeAllViews, because after removal
		// getChildCount is 0 and the children could no longer be reached.
		if (view != null) {
			if (view.getBackground() != null) {
				// setCallback(null) drops the drawable's link back to its view, through which it
				// would otherwise reach the activity.
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		}
	}
}
