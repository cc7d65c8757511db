/*
 * Handles a re-tap on the current store tab: a tab with no entry jumps to tab 0, and a tab with
 * one reloads the style layout.
 */
package com.nd.android.pandareader.zone;

import com.nd.android.pandareader.common.view.OnTabClickAgainListener;
import com.nd.android.pandareader.common.view.TabGroup;

final class StoreTabClickAgainListener implements OnTabClickAgainListener {
    final BookStoreActivity activity;

    StoreTabClickAgainListener(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTabClickAgain(TabGroup tabGroup, int index) {
        // Uses activity.tabIndex, not the index argument; with three entries and tabIndex 3 the
        // group selects tab 0, as it does for a null entry.
        if ((activity.tabIndex >= activity.tabEntries.length || activity.tabEntries[activity.tabIndex] == null)
                && activity.tabGroup != null) {
            activity.tabGroup.setSelectedTabIndex(0);
        }
        else {
            activity.styleLayout.reload(true, false);
        }
    }

}
