package com.nd.android.pandareader.zone;

import com.nd.android.pandareader.common.view.LoadingStateProvider;

/**
 * Reports the activity's loading flag to the web group, which uses it as its loading state.
 */
final class InfoLoadUrlListener implements LoadingStateProvider {
	final ShowInfoBrowserActivity activity;

	InfoLoadUrlListener(ShowInfoBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean isLoading() {
		return activity.loading;
	}
}
