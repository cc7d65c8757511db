/*
 * Remembers the last scroll state, so only a scroll in motion can trigger paging at the bottom of
 * the list; a call while the list is idle (state 0) is ignored.
 */
package com.nd.android.pandareader.shakeshare;

import android.widget.AbsListView;

/**
 * List of books taken from my shares: scrolled to the last row, asks for the next page (message 2), at most every 200 ms.
 */
final class OtherOutScrollListener implements AbsListView.OnScrollListener {
	final ShakeShareActivity activity;
	private int scrollState = 0;

	OtherOutScrollListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollState == 0 || firstVisibleItem + visibleItemCount != totalItemCount || activity.isWaiting()) {
			return;
		}
		// Example: with otherNextPage 2, shareInPage 3 and more than 200 ms since lastLoadTime,
		// the page becomes 3 and message 2 is sent 100 ms later; at 3 the loading stops.
		// lastLoadTime is shared with OtherScrollListener.
		if (activity.otherNextPage < activity.shareInPage && System.currentTimeMillis() - activity.lastLoadTime > 200) {
			activity.lastLoadTime = System.currentTimeMillis();
			activity.otherNextPage++;
			activity.otherHandler.sendEmptyMessageDelayed(2, 100);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}
}
