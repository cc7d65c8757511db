/*
 * Only a(int) does work: it stores the selected position as the activity's current page, tells
 * setPageController, then updates the flow indicator. The other two callbacks are empty.
 */
package com.nd.android.pandareader.bookshelf;

import nd.android.support.v4.view.ak;

/**
 * The shelf's pager turned to another page: the page's header folds away and the indicator
 * follows.
 */
final class PageChangeListener implements ak {
	final BookShelfActivity activity;

	PageChangeListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a(int position, float positionOffset) {
	}

	@Override
	public final void a(int position) {
		activity.currentPage = position;
		activity.setPageController.onPageSelected(position);
		activity.updateFlowIndicator();
	}

	@Override
	public final void b(int state) {
	}
}
