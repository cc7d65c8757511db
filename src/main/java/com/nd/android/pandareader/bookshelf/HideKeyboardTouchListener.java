/*
 * Hides the soft keyboard through the adapter's activity on ACTION_DOWN. Returning false leaves
 * the event unconsumed, so the header's own handling of the touch still runs.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the header of a book picker page hides the keyboard of its search field; the touch
 * goes on.
 */
final class HideKeyboardTouchListener implements View.OnTouchListener {
	final ShelfPagerAdapter adapter;

	HideKeyboardTouchListener(ShelfPagerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			adapter.activity.hideSoftInput();
		}
		return false;
	}
}
