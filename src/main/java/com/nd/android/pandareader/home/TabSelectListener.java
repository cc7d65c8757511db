/*
 * Routes each tab change in the shell. Every change except one to tab 3 ends by refreshing the
 * account tab.
 */
package com.nd.android.pandareader.home;

import com.nd.android.pandareader.bookshelf.BookShelfActivity;
import com.nd.android.pandareader.bookshelf.usergrade.UserGradeActivity;
import com.nd.android.pandareader.common.HistoryOpener;
import com.nd.android.pandareader.common.view.TabChangeListener;
import com.nd.android.pandareader.common.view.TabGroup;

/**
 * Tabs 0 to 2 each keep their own stack of child activities (the group id is the tab index): the
 * shelf, the store and the account. Tab 3 opens the last read book and leaves the selection alone.
 */
final class TabSelectListener extends TabChangeListener {

	final Pandareader activity;

	TabSelectListener(Pandareader activity) {
		this.activity = activity;
	}

	@Override
	public final void onTabChanged(TabGroup tabGroup, int index) {
		if (index == 3) {
			new HistoryOpener(activity).openLastHistory();
			// Tab 3 acts, it does not stay selected: the selection goes back to the last saved tab
			// without firing a change, so this method never stores 3 in savedTabIndex.
			tabGroup.setSelectedTabIndex(activity.savedTabIndex, false);
			return;
		}
		activity.savedTabIndex = index;
		if (index == 1) {
			Pandareader.openBookStoreTab(activity);
			Pandareader.clearTabSwitchPending(activity);
		} else if (!activity.getActivityNameStack(activity.getGroupId() + 1000).isEmpty()) {
			activity.showCurrent();
		} else if (index == 0) {
			activity.openActivity(BookShelfActivity.class, 537001984);
		} else {
			activity.openActivity(UserGradeActivity.class, 537001984);
		}
		Pandareader.refreshAccountTab();
	}
}
