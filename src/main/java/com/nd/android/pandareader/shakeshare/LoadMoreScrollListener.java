/*
 * Scroll listener that pages in more shared books: onScrollStateChanged stores the scroll state in
 * pendingCount, and while it is non-idle, reaching the last row advances page and, if page is
 * still within currentIndex, posts handler message 2 after 100 ms.
 */
package com.nd.android.pandareader.shakeshare;

import android.widget.AbsListView;

final class LoadMoreScrollListener implements AbsListView.OnScrollListener {
	final ShakeShareObtainedActivity activity;
	
	LoadMoreScrollListener(ShakeShareObtainedActivity activity) {
		super();
		
		this.activity = activity;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (this.activity.pendingCount == 0) {
			return;
		}

		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if (!this.activity.isWaiting()) {
				if (this.activity.page <= this.activity.currentIndex) {
					// Calls within 200 ms of the last load are dropped, so a burst of scroll
					// events advances page once.
					if (System.currentTimeMillis() - this.activity.lastLoadTime <= 200) {
						return;
					}
					
					this.activity.lastLoadTime = System.currentTimeMillis();
					this.activity.page++;
					
					if (this.activity.page <= this.activity.currentIndex) {
						this.activity.handler.sendEmptyMessageDelayed(0x2, 100);
					}
				}
			}
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		this.activity.pendingCount = scrollState;
	}
}
