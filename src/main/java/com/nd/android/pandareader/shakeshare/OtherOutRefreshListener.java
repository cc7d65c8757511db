/*
 * Resets otherNextPage to 1 before loading, so OtherOutScrollListener pages on from the first page
 * again; it passes true as the refresh flag.
 */
package com.nd.android.pandareader.shakeshare;

/**
 * Pull-to-refresh of the list of books taken from my shares reloads it from page 1.
 */
final class OtherOutRefreshListener implements OnRefreshListener {
	final ShakeShareActivity activity;

	OtherOutRefreshListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefresh() {
		activity.otherNextPage = 1;
		ShakeShareActivity.loadOtherListSilently(activity, activity.otherNextPage, true);
	}
}
