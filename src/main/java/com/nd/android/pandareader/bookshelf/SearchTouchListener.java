/*
 * Touch listener whose behaviour depends on its constructor. Bound to an activity and panel, it
 * calls hideSearchPanel. Bound to a pager adapter, it clears the pending position on that
 * adapter's activity.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the search field unfolds the search bar (its search button shows); the touch still
 * goes to the field.
 */
final class SearchTouchListener implements View.OnTouchListener {
	final BookShelfActivity activity;
	private final View panel;
	final ShelfPagerAdapter adapter;

	/**
	 * Activity form: the adapter stays null, so onTouch always takes the first branch.
	 */
	SearchTouchListener(BookShelfActivity activity, View panel) {
		this.activity = activity;
		this.panel = panel;
		this.adapter = null;
	}

	SearchTouchListener(ShelfPagerAdapter adapter) {
		this.activity = null;
		this.panel = null;
		this.adapter = adapter;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// Only the finger lifting acts; down and move events pass straight through.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (activity != null) {
				BookShelfActivity.hideSearchPanel(activity, panel);
			} else if (adapter != null) {
				adapter.activity.clearPendingPosition();
			}
		}
		return false;
	}
}
