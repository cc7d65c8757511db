package com.nd.android.pandareader.zone;

import com.nd.android.pandareader.common.view.OnLoadUrlListener;

/**
 * Tells the web group whether the user parameters may be appended to the urls it loads: only
 * when the page was opened with "need_to_append_sessionid" (the default).
 */
final class InfoLoadUrlListener implements OnLoadUrlListener {
	final ShowInfoBrowserActivity activity;

	InfoLoadUrlListener(ShowInfoBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean canLoadUrl() {
		return activity.appendSessionId;
	}
}
