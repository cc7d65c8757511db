/*
 * Pager listener for the book picker. a(int) passes the new position to
 * showTopListener.onPageSelected and then updates the indicator; the other two callbacks do
 * nothing.
 */
package com.nd.android.pandareader.bookshelf;

import nd.android.support.v4.view.ak;

/**
 * The book picker's pager turned to another page: the page settles under its header and the
 * indicator follows.
 */
final class ShelfPageChangeListener implements ak {
	final BookSelectActivity activity;

	ShelfPageChangeListener(BookSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a(int position, float positionOffset) {
	}

	@Override
	public final void a(int position) {
		// The result of onPageSelected is ignored, so the indicator updates whether a scroll
		// happened or not.
		activity.showTopListener.onPageSelected(position);
		activity.updateIndicator();
	}

	@Override
	public final void b(int state) {
	}
}
