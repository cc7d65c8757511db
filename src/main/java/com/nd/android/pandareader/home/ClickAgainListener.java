/*
 * On a repeat press of the selected tab, asks the held Pandareader whether it can go back and
 * clears down to its root only when it can; the tab group and index are not read.
 */
package com.nd.android.pandareader.home;

import com.nd.android.pandareader.common.view.OnTabClickAgainListener;
import com.nd.android.pandareader.common.view.TabGroup;

/**
 * A second click on the selected tab brings that tab back to its first screen.
 */
final class ClickAgainListener implements OnTabClickAgainListener {

	final Pandareader activity;

	ClickAgainListener(Pandareader activity) {
		this.activity = activity;
	}

	@Override
	public final void onTabClickAgain(TabGroup tabGroup, int index) {
		if (activity.canGoBack())
			activity.clearToRoot();
	}
}
