/*
 * Reacts to book shop tab changes by recording the tab index and loading that tab's url into the
 * web view.
 */
package com.nd.android.pandareader.zone;

import com.nd.android.pandareader.common.view.TabChangeListener;
import com.nd.android.pandareader.common.view.TabGroup;

final class TabChangeHandler extends TabChangeListener {

	final BookShopActivity activity;

	TabChangeHandler(BookShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPrepare(int tabIndex) {
		// Recorded before the change completes.
		activity.initialTabIndex = tabIndex;
	}

	@Override
	public final void onTabChanged(TabGroup tabGroup, int tabIndex) {
		BookShopActivity.clearSearchBookPending(activity);

		// Restores focus that ClickAgainHandler turns off when reloading the web tab; the pending
		// search is cleared first.
		activity.webView.setFocusable(true);
		BookShopActivity.loadTabUrlOf(activity, tabIndex);
	}
}
