package com.zalrerix.androidapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * TextView that does its own ellipsizing at draw time. It keeps the full text and can end with a
 * span placed on a marker character.
 */
public class EllipsizingTextView extends TextView {

	private static final char ELLIPSIS = '\u2026';

	private CharSequence fullCharSequence;
	private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<EllipsizingTextView.EllipsizeListener>();

	private volatile boolean isEllipsized;
	/**
	 * Set while this class calls setText, so onTextChanged does not overwrite the full text with
	 * the trimmed one.
	 */
	private volatile boolean programmaticChange;
	private volatile boolean isStale;
	private volatile boolean spannedHack;

	/**
	 * -1 means no limit. getMaxLines returns this field instead of the TextView value.
	 */
	private int maxLines = -1;

	private float lineSpacingMultiplier = 1.0f;
	private float lineAdditionalVerticalPadding = 0.0f;

	private Object endingSpan = null;

	public EllipsizingTextView(final Context context) {
		super(context);
	}

	public EllipsizingTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		takeXmlValues();
	}

	public EllipsizingTextView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		takeXmlValues();
	}

	/**
	 * The field initializers run after the TextView constructor has applied the XML line limit
	 * and line spacing, so the fields take them back here. The TextView reports
	 * Integer.MAX_VALUE lines when no limit was given.
	 */
	private void takeXmlValues() {
		maxLines = super.getMaxLines() == Integer.MAX_VALUE ? -1 : super.getMaxLines();
		lineSpacingMultiplier = getLineSpacingMultiplier();
		lineAdditionalVerticalPadding = getLineSpacingExtra();
	}

	public void addEllipsizeListener(final EllipsizeListener listener) {

		// Null is rejected here rather than failing later in the notify loop.
		if (listener == null) {
			throw new NullPointerException();
		}

		ellipsizeListeners.add(listener);
	}

	public void removeEllipsizeListener(final EllipsizeListener listener) {
		ellipsizeListeners.remove(listener);
	}

	public boolean isEllipsized() {
		return isEllipsized;
	}

	@Override
	public void setMaxLines(final int maxLines) {

		// filter out the cases where the line limit doesn't change
		if (getMaxLines() != maxLines) {
			super.setMaxLines(maxLines);
			this.maxLines = maxLines;
			isStale = true;
		}
	}

	@Override
	public int getMaxLines() {
		return maxLines;
	}

	@Override
	public void setLineSpacing(final float add, final float mult) {

		this.lineAdditionalVerticalPadding = add;
		this.lineSpacingMultiplier = mult;

		super.setLineSpacing(add, mult);
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {

		super.onTextChanged(text, start, before, after);

		// Only text set from outside becomes the full text.
		if (!programmaticChange) {
			fullCharSequence = text;
			isStale = true;

			// With an ending span the text is rebuilt at once. setText is forced even when the
			// characters match, because TextUtils.equals ignores spans.
			if (endingSpan != null) {
				spannedHack = true;
				resetText();
			}
		}
	}

	@Override
	protected void onDraw(final Canvas canvas) {

		if (isStale) {
			// disable ellipsizing at the TextView level, we'll handle it here
			super.setEllipsize(null);
			resetText();
		}
		super.onDraw(canvas);
	}

	private void resetText() {
		final int maxLines = getMaxLines();
		boolean ellipsized = false;

		SpannableStringBuilder ssb = SpannableStringBuilder
				.valueOf(fullCharSequence);

		if (endingSpan != null) {
			// The marker goes on its own line, so the text is trimmed to maxLines - 1 lines. For
			// example, with maxLines 3 the cut falls at the end of line index 1.
			if (maxLines > 1) {

				// this is only a crappy heuristic for very long strings
				final Layout layout = createWorkingLayout(ssb);
				if (layout.getLineCount() > maxLines - 1) {
					int end = layout.getLineEnd(maxLines - 2);
					ssb.delete(end, ssb.length());
					end = ssb.length();
					ssb.append(ELLIPSIS);
					while (createWorkingLayout(ssb)
							.getLineCount() > maxLines - 1) {
						// Drops the last word before the ellipsis until the text fits. It stops
						// when no space is left, so a single long word can still overflow.
						int lastSpace = ssb.toString().substring(0, end)
								.lastIndexOf(' ');
						if (lastSpace == -1) {
							break;
						}
						ssb.delete(lastSpace, ssb.length());
						end = ssb.length();
						ssb.append(ELLIPSIS);
					}
					ellipsized = true;
				}
				// The span covers only the trailing marker character, placed after a newline.
				ssb.append("\nA");
				ssb.setSpan(endingSpan, ssb.length() - 1, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			} else if (maxLines == 1) {
				// The overflow test measures the text without the " A" suffix. The loop below
				// re-measures with the suffix included.
				final Layout layout = createWorkingLayout(ssb);
				String span = " A";
				ssb.append(span);
				ssb.setSpan(endingSpan, ssb.length() - 1, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				if (layout.getLineCount() > 1) {	
					int end = layout.getLineEnd(0);
					ssb.delete(end, ssb.length());
					end = ssb.length();
					ssb.append(ELLIPSIS);
					ssb.append(span);
					ssb.setSpan(endingSpan, ssb.length() - 1, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					while (createWorkingLayout(ssb).getLineCount() > 1) {
						int lastSpace = ssb.toString().substring(0, end)
								.lastIndexOf(' ');
						if (lastSpace == -1) {
							break;
						}
						ssb.delete(lastSpace, ssb.length());
						end = ssb.length();
						ssb.append(ELLIPSIS);
						ssb.append(span);
						ssb.setSpan(endingSpan, ssb.length() - 1, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					}
					ellipsized = true;
				}
			} else {
				// maxLines of 0 or below: the marker is appended and nothing is trimmed.
				ssb.append(" A");
				ssb.setSpan(endingSpan, ssb.length() - 1, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
		} else if (maxLines != -1) {
			final Layout layout = createWorkingLayout(ssb);

			if (layout.getLineCount() > maxLines) {

				// this is only a crappy heuristic for very long strings
				int end = layout.getLineEnd(maxLines - 1);
				ssb.delete(end, ssb.length());
				ssb.append(ELLIPSIS);
				while (createWorkingLayout(ssb).getLineCount() > maxLines) {
					int lastSpace = ssb.toString().lastIndexOf(' ');
					if (lastSpace == -1) {
						break;
					}
					ssb.delete(lastSpace, ssb.length());
					ssb.append(ELLIPSIS);
				}
				ellipsized = true;
			}
		}

		// setText is skipped when nothing changed, because each setText goes back through
		// onTextChanged and relayout.
		if (!TextUtils.equals(ssb, getText()) || spannedHack) {
			spannedHack = false;
			programmaticChange = true;
			try {
				setText(ssb);
			} finally {
				programmaticChange = false;
			}
		}
		isStale = false;
		// Listeners hear only changes of state, not every pass.
		if (ellipsized != isEllipsized) {
			isEllipsized = ellipsized;
			for (final EllipsizeListener listener : ellipsizeListeners) {
				listener.ellipsizeStateChanged(ellipsized);
			}
		}
	}

	/**
	 * Measures at the current content width, so results only mean something after layout. Before
	 * layout the width is 0 rather than minus the padding, which StaticLayout rejects; the text is
	 * measured again once laid out.
	 */
	private Layout createWorkingLayout(final CharSequence workingText) {
		return new StaticLayout(workingText, getPaint(), Math.max(0, getWidth()
				- getPaddingLeft() - getPaddingRight()),
				Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
				lineAdditionalVerticalPadding, false /* includepad */);
	}

	/**
	 * Interface definition for a callback to be invoked when the ellipsize
	 * state is of the textview is changed.
	 */
	public interface EllipsizeListener {
		void ellipsizeStateChanged(boolean ellipsized);
	}

	/**
	 * All requests are ignored; only this class ellipsizes.
	 */
	@Override
	public void setEllipsize(final TextUtils.TruncateAt where) {
		return;
	}

	/**
	 * Returns the number of lines of text to display.
	 */
	@Override
	public int getLineCount() {
		// Caps the reported count at the line limit, e.g. 5 laid-out lines with a limit of 3
		// report 3. With no limit (-1) the laid-out count is reported.
		return getMaxLines() == -1 ? super.getLineCount() : Math.min(super.getLineCount(), getMaxLines());
	}

	@Override
	protected void onLayout(final boolean changed, final int left,
			final int top, final int right, final int bottom) {

		// A change of size re-ellipsizes on the next draw.
		if (changed) {
			isStale = true;
		}

		super.onLayout(changed, left, top, right, bottom);
	}

	public void setEndingSpan(final Object span) {
		endingSpan = span;
		isStale = true;
		// Forces onDraw so the stale text is rebuilt.
		invalidate();
	}
}
