/*
 * Extends Gallery in three ways. A flag is set at each fling and cleared at the next touch down. A
 * layout step pulls item 0 back to the left padding while it is visible. Adapters turn the
 * framework's click and selection callbacks into the app's single-method listeners.
 */
package com.nd.android.pandareader.common.widget.LeftLockedGallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * A gallery whose first item stays at the left edge: it never scrolls right of its first item
 * (while it has more items than fit, they scroll left of it). It tells whether a fling is still
 * running, and reports clicks and selection moves to the app's own listeners.
 */
public class LeftLockedGallery extends Gallery {

	private boolean flinging;

	public LeftLockedGallery(Context context) {
		super(context);
	}

	public LeftLockedGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** True from a fling until the next touch. */
	public boolean isFlinging() {
		return flinging;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		flinging = true;
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			flinging = false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs only while item 0 is the first visible item. If it starts right of the left
		// padding, every child moves left by the gap: padding 10 and a left edge of 120 give a
		// shift of -110.
		if (getChildCount() > 0 && getFirstVisiblePosition() == 0) {
			View first = getChildAt(0);
			int shift = getPaddingLeft() - first.getLeft();
			// A first item already at or left of the padding is left alone, so only a rightward
			// drift is undone.
			if (shift < 0) {
				for (int i = 0; i < getChildCount(); i++) {
					getChildAt(i).offsetLeftAndRight(shift);
				}
			}
		}
	}

	/**
	 * A null listener clears the framework listener instead of being wrapped.
	 */
	public void setOnItemClickListener(final OnGalleryItemClickListener listener) {
		setOnItemClickListener(listener == null ? null : new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(position);
			}
		});
	}

	public void setOnItemSelectedListener(final OnGalleryInteractionListener listener) {
		setOnItemSelectedListener(listener == null ? null : new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				listener.onInteraction();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
