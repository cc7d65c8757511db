/*
 * Shares shareInNextPage, shareOutPage and lastLoadTime with the activity. It advances the page
 * number itself, then posts message 2 to pageHandler after 100 ms.
 */
package com.nd.android.pandareader.shakeshare;

import android.widget.AbsListView;

/**
 * Upload list: scrolled to the last row, asks for the next page (message 2), at most every 200 ms.
 */
final class ScrollListener implements AbsListView.OnScrollListener {
	final ShakeShareActivity activity;
	private int scrollState = 0;

	ScrollListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Scroll state 0 is idle, so a layout pass without user scrolling never loads. The last
		// row must be reached (first plus visible equals total), and nothing is asked while the
		// waiting view shows.
		if (scrollState == 0 || firstVisibleItem + visibleItemCount != totalItemCount || activity.isWaiting()) {
			return;
		}
		// With shareInNextPage 3 and shareOutPage 3, no page is asked. With 2, it becomes 3 and
		// message 2 is queued.
		if (activity.shareInNextPage < activity.shareOutPage && System.currentTimeMillis() - activity.lastLoadTime > 200) {
			activity.lastLoadTime = System.currentTimeMillis();
			activity.shareInNextPage++;
			activity.pageHandler.sendEmptyMessageDelayed(2, 100);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}
}
