/*
 * A horizontal scroller holding at most three pages, the previous, selected and next items, built
 * from an Adapter into one horizontal row. Each page is sized to the gallery, and the scroll is
 * kept on the selected page. setSelection rebuilds all three pages. A swipe ends on touch-up by
 * snapping back or moving one page. moveToNext and moveToPrev shift the pages, fetch one new view
 * and recycle the bitmap of the page that drops out, so adapter views must be
 * DownloadableImageView. Listeners get a null parent and the position as both position and id.
 */
package com.zalrerix.androidapp.widget;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class ImageGallery extends HorizontalScrollView {
	public Activity activity;
	private final LinearLayout contentView;
	private Adapter adapter;
	private View prevView, selectedView, nextView;
	/**
	 * -1 while there is no adapter or it is empty.
	 */
	public int selectedPosition;

	/**
	 * @return The selected image position on the gallery.
	 */

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public ImageGallery(final Context context) {
		super(context);
		contentView = createContentView();
		addView(contentView);
		// No adapter is set yet, so this clears the row and sets the position to -1.
		setSelection(0);
		setHorizontalScrollBarEnabled(false);
	}

	private DataSetObserver dataSetObserver = new DataSetObserver() {

		public void onChanged() {
			// Rebuilds at the current position, clamped to the new count.
			setSelection(selectedPosition);
		}

		public void onInvalidated() {
			contentView.invalidate();
		}
	};

	public ImageGallery(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		contentView = createContentView();

		addView(contentView);
		setSelection(0);

		setHorizontalScrollBarEnabled(false);
	}

	public ImageGallery(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		contentView = createContentView();
		addView(contentView);
		setSelection(0);
		setHorizontalScrollBarEnabled(false);
	}

	private AdapterView.OnItemSelectedListener listener;

	public void setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
		this.listener = listener;
	}

	private LinearLayout createContentView() {
		final LinearLayout contentView = new LinearLayout(getContext());
		contentView.setOrientation(LinearLayout.HORIZONTAL);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return contentView;
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public void setAdapter(final Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		// The old position is kept and clamped; e.g. position 7 with a new adapter of 3 items
		// becomes 2, and -1 becomes 0.
		dataSetObserver.onChanged();
	}

	public void setSelection(final int position) {
		// All pages are rebuilt; each getView call gets a null convertView, so new views are made.
		contentView.removeAllViews();
		if (adapter == null || adapter.getCount() == 0) {
			selectedPosition = -1;
			selectedView = null;
			prevView = null;
			nextView = null;
			if (listener != null) {
				listener.onNothingSelected(null);
			}
		} else {
			// e.g. position 10 with 4 items gives 3, and -2 gives 0.
			selectedPosition = Math.max(0,
					Math.min(adapter.getCount() - 1, position));
			int prev = selectedPosition - 1;
			if (prev >= 0) {
				prevView = adapter.getView(prev, null, this);
				contentView.addView(prevView);
			} else {
				prevView = null;
			}
			selectedView = adapter
					.getView(selectedPosition, null, this);
			contentView.addView(selectedView);
			int next = selectedPosition + 1;
			if (next < adapter.getCount()) {
				nextView = adapter.getView(next, null, this);
				contentView.addView(nextView);
			} else {
				nextView = null;
			}
			if (listener != null) {
				listener.onItemSelected(null, selectedView, selectedPosition,
						selectedPosition);
			}
		}
	}

	/**
	 * Each page is given the gallery's full measured size, so one page fills the view. The scroll
	 * is then set to the selected page: one width in when a previous page exists, e.g. 480 for a
	 * 480-wide gallery, else 0.
	 */
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		if (prevView != null) {
			prevView.setLayoutParams(new LinearLayout.LayoutParams(
					MeasureSpec.getSize(widthMeasureSpec),
					MeasureSpec.getSize(heightMeasureSpec)));
		}
		if (selectedView != null) {
			selectedView.setLayoutParams(new LinearLayout.LayoutParams(
					MeasureSpec.getSize(widthMeasureSpec),
					MeasureSpec.getSize(heightMeasureSpec)));
		}
		if (nextView != null) {
			nextView.setLayoutParams(new LinearLayout.LayoutParams(
					MeasureSpec.getSize(widthMeasureSpec),
					MeasureSpec.getSize(heightMeasureSpec)));
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (prevView != null) {
			scrollTo(getMeasuredWidth(), 0);
		} else {
			scrollTo(0, 0);
		}
	}

	public boolean onTouchEvent(final MotionEvent ev) {
		// Only touch-up is handled here; every other event goes to the scroll view, and touch-up
		// is consumed without it.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			int centerX = prevView != null ? getWidth() : 0;
			int deltaX = getScrollX() - centerX;
			// With width 400 and a previous page the centre is 400: a scroll of 480 gives 80,
			// under 100, and snaps back, while 520 gives 120 and moves to the next page.
			if (Math.abs(deltaX) < getWidth() / 4) {
				smoothScrollTo(centerX, 0);
			} else if (deltaX > 0) {
				moveToNext();
			} else {
				moveToPrev();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Does nothing at the first item.
	 */
	public void moveToPrev() {
		if (selectedPosition > 0) {
			if (nextView != null) {
				((DownloadableImageView) nextView).recycleBitmap();
				contentView.removeView(nextView);
				nextView = null;
			}
			selectedPosition--;
			// The two remaining views are reused, and only the new previous page comes from the
			// adapter.
			nextView = selectedView;
			selectedView = prevView;
			int prev = selectedPosition - 1;
			if (prev >= 0) {
				prevView = adapter.getView(prev, null, this);
				// Inserted at index 0 so the row stays in previous, selected, next order.
				contentView.addView(prevView, 0);
			} else {
				selectedPosition = 0;
				prevView = null;
			}
			if (listener != null) {
				listener.onItemSelected(null, selectedView, selectedPosition,
						selectedPosition);
			}
			// Centres the new selection, as onMeasure does; with no view added or removed no
			// layout follows to do it.
			scrollTo(prevView != null ? getWidth() : 0, 0);
		}
	}

	/**
	 * Does nothing at the last item; an adapter must be set.
	 */
	public void moveToNext() {
		if (selectedPosition < adapter.getCount() - 1) {
			if (prevView != null) {
				((DownloadableImageView) prevView).recycleBitmap();
				contentView.removeView(prevView);
				prevView = null;
			}
			selectedPosition++;
			// The old selected page becomes the previous one, so the selection sits one width in.
			prevView = selectedView;
			selectedView = nextView;
			int next = selectedPosition + 1;
			if (next < adapter.getCount()) {
				nextView = adapter.getView(next, null, this);
				contentView.addView(nextView);
			} else {
				nextView = null;
			}
			if (listener != null) {
				listener.onItemSelected(null, selectedView, selectedPosition,
						selectedPosition);
			}
			// Centres the new selection, as onMeasure does; with no view added or removed no
			// layout follows to do it.
			scrollTo(getWidth(), 0);
		}
	}
}
