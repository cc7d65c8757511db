/*
 * Gives the book picker's indicator its page count and its current page, answering 0 while the
 * adapter or the pager is not yet created.
 */
package com.nd.android.pandareader.bookshelf;

/**
 * Tells the page indicator of the book picker how many pages there are and which one is shown.
 */
final class ShelfViewFlowListener {
	final BookSelectActivity activity;

	ShelfViewFlowListener(BookSelectActivity activity) {
		this.activity = activity;
	}

	final int getCount() {
		return activity.pagerAdapter == null ? 0 : activity.pagerAdapter.c();
	}

	final int getCurrentItem() {
		return activity.pager == null ? 0 : activity.pager.b();
	}
}
