/*
 * Pull-to-refresh handler with no state of its own; it only resets the activity's paging.
 */
package com.nd.android.pandareader.shakeshare;

/**
 * Pull-to-refresh of the upload list reloads it from page 1.
 */
final class RefreshListener implements OnRefreshListener {
	final ShakeShareActivity activity;

	RefreshListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefresh() {
		// Resetting first matters because ScrollListener compares shareInNextPage with
		// shareOutPage to decide whether more pages remain.
		activity.shareInNextPage = 1;
		ShakeShareActivity.loadShareListPageSilently(activity, activity.shareInNextPage, true, false, -1);
	}
}
