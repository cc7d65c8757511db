/*
 * Handles a tap on the shop tab that is already selected: usually the web view reloads, but tab 5
 * with no pending book search jumps back to tab 0. The pending-search flag is cleared after each
 * re-tap.
 */
package com.nd.android.pandareader.zone;

import com.nd.android.pandareader.common.view.OnTabClickAgainListener;
import com.nd.android.pandareader.common.view.TabGroup;

final class ClickAgainHandler implements OnTabClickAgainListener {
	final BookShopActivity activity;

	ClickAgainHandler(BookShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onTabClickAgain(TabGroup tabGroup, int tabIndex) {
		// For example, re-tapping tab 5 with searchBookPending false selects tab 0, while tab 2
		// reloads; TabChangeHandler makes the view focusable again.
		if (tabIndex != 5 || activity.searchBookPending) {
			if (activity.isWebTabActive()) {
				activity.webView.setFocusable(false);
			}

			activity.webView.reload();
		}
		else {
			tabGroup.setSelectedTabIndex(0);
		}
		
		BookShopActivity.clearSearchBookPending(activity);
	}
}
