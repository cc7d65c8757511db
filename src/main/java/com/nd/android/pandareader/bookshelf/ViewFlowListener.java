/*
 * Gives the shelf's indicator its page count, which is 0 before the adapter exists, and the
 * current page held in the activity's currentPage field.
 */
package com.nd.android.pandareader.bookshelf;

/**
 * Tells the page indicator of the shelf how many pages there are and which one is shown.
 */
final class ViewFlowListener {
	final BookShelfActivity activity;

	ViewFlowListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	final int getCount() {
		return activity.pagerAdapter == null ? 0 : activity.pagerAdapter.getPageCount();
	}

	final int getCurrentItem() {
		return activity.currentPage;
	}
}
