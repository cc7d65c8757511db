/*
 * Resets otherPageIndex to 1 before loading, so OtherScrollListener counts pages from the start
 * again; it passes true as the refresh flag.
 */
package com.nd.android.pandareader.shakeshare;

/**
 * Pull-to-refresh of the others' share list reloads it from page 1.
 */
final class OtherRefreshListener implements OnRefreshListener {
	final ShakeShareActivity activity;

	OtherRefreshListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefresh() {
		activity.otherPageIndex = 1;
		ShakeShareActivity.loadShareListSilently(activity, activity.otherPageIndex, true);
	}
}
