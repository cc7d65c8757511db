/*
 * Passes only the chapter list's scroll-state changes to onListScrollStateChanged; the frequent
 * onScroll callbacks are ignored.
 */
package com.nd.android.pandareader.common.content;

import android.widget.AbsListView;

final class ContentScrollListener implements AbsListView.OnScrollListener {
	final ContentActivity activity;

	ContentScrollListener(ContentActivity activity) {
		this.activity = activity;
	}

	public final void onScroll(AbsListView view,
			int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public final void onScrollStateChanged(AbsListView view,
			int scrollState) {
		this.activity.onListScrollStateChanged(view, scrollState);
	}
}
