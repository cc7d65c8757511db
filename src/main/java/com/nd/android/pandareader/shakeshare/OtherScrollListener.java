/*
 * Records the scroll state, so paging happens only while the list is actively scrolled and not
 * when onScroll fires at rest.
 */
package com.nd.android.pandareader.shakeshare;

import android.widget.AbsListView;

/**
 * Others' share list: scrolled to the last row, asks for the next page (message 2), at most every 200 ms.
 */
final class OtherScrollListener implements AbsListView.OnScrollListener {
	final ShakeShareActivity activity;
	private int scrollState = 0;

	OtherScrollListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The end test: for example, first visible 10 plus 5 visible equals 15 total rows, so the
		// last row is on screen.
		if (scrollState == 0 || firstVisibleItem + visibleItemCount != totalItemCount || activity.isWaiting()) {
			return;
		}
		// Stops once otherPageIndex reaches otherPageSize. The 200 ms check against the shared
		// lastLoadTime keeps a burst of scroll events from skipping pages.
		if (activity.otherPageIndex < activity.otherPageSize && System.currentTimeMillis() - activity.lastLoadTime > 200) {
			activity.lastLoadTime = System.currentTimeMillis();
			activity.otherPageIndex++;
			activity.listHandler.sendEmptyMessageDelayed(2, 100);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}
}
