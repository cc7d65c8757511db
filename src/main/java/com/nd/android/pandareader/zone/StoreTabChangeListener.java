/*
 * Reacts to store tab changes. onPrepare records the chosen index on the activity, where
 * StoreTabClickAgainListener reads it. onTabChanged loads the tab's page into the style layout
 * when all data is ready and otherwise hides the search hint.
 */
package com.nd.android.pandareader.zone;

import com.nd.android.pandareader.common.view.TabChangeListener;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.android.pandareader.skin.SkinManager;

final class StoreTabChangeListener extends TabChangeListener {
	
	final BookStoreActivity activity;

	StoreTabChangeListener(BookStoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPrepare(int tabIndex) {
		// This index, not the one passed to onTabClickAgain, decides the re-tap behaviour.
		activity.tabIndex = tabIndex;
	}

	@Override
	public final void onTabChanged(TabGroup tabGroup, int tabIndex) {		
		// Loads only when the entries, the entry for this tab, the zone config and the layout all
		// exist; the href is rewritten by replaceMark first.
		if (activity.tabEntries != null && activity.tabEntries[tabIndex] != null
				&& activity.zoneConfig != null && activity.styleLayout != null) {
			BookStoreActivity.showSearchHint(activity);
	        activity.styleLayout.loadByActionWithFlag(tabIndex, activity.zoneConfig.replaceMark(activity.tabEntries[tabIndex].href), false);
	        SkinManager.getInstance().applySkin(activity.styleLayout);
		}
		else if (tabIndex != tabGroup.getTabCount()) {
			BookStoreActivity.hideSearchHint(activity);
		}
	}

}
