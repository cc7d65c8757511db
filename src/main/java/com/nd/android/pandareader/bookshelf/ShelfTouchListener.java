/*
 * Touch listener that closes the search panel on a finger press while the panel is visible. It
 * returns false, so the shelf still handles the touch.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the shelf closes its search panel; the touch goes on to the shelf.
 */
final class ShelfTouchListener implements View.OnTouchListener {
	final BookShelfActivity activity;

	ShelfTouchListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && activity.searchVisible) {
			BookShelfActivity.hideSearchPanel(activity, activity.searchView);
		}
		return false;
	}
}
