/*
 * ListView that clears stale pressed and selected highlights: losing focus unselects the selected
 * row, and touch handling un-presses the children when the finger lifts and the focused child once
 * a move is handled.
 */
package com.nd.android.pandareader.shakeshare;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.nd.android.pandareaderlib.util.LogUtils;

public class CustomListView extends ListView {

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (!gainFocus && this.getSelectedView() != null) {
			this.getSelectedView().setSelected(false);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Runs before the base handler sees ACTION_UP; getChildAt returns null for indices beyond
		// the attached children, which the null check skips.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			for (int i = 0; i < getCount(); i++) {
				if (getChildAt(i) != null) {
					getChildAt(i).setPressed(false);
				}
			}
		}
		boolean handled = super.onTouchEvent(ev);
		// Only a move that the base ListView consumed un-presses the focused child.
		if (handled && ev.getAction() == MotionEvent.ACTION_MOVE) {
			LogUtils.debug();
			if (getFocusedChild() != null) {
				LogUtils.error();
				getFocusedChild().setPressed(false);
			}
		}
		return handled;
	}
}
