/*
 * Reacts to a tab change on the favorite page. It stores the one-based tab number on the shared
 * FavoriteMetaDetail, drops the data already loaded for the old tab and rebuilds the tab panel
 * through resetTabPanel.
 */
package com.nd.android.pandareader.zone.personal;

import com.nd.android.pandareader.common.view.TabChangeListener;
import com.nd.android.pandareader.common.view.TabGroup;

/**
 * Maps the zero-based tab index from the tab group to the one-based tab value stored on the detail
 * screen, so tab 0 becomes 1 and tab 3 becomes 4.
 */
class FavoriteTabSwitchListener extends TabChangeListener {
    final FavoriteMetaDetail metaDetail;

    FavoriteTabSwitchListener(FavoriteMetaDetail detail) {
        this.metaDetail = detail;
    }

    @Override
    public void onTabChanged(TabGroup tabGroup, int tabIndex) {
        // Each case sets tab before resetTabPanel runs, so the reset already sees the new tab. Any
        // index from 0 to 3 clears the data and resets, even when it names the tab already stored.
        switch (tabIndex) {
            case 0:
                this.metaDetail.tab = 1;
                // Clearing the cached data before resetting forces the new tab panel to load fresh
                // content instead of showing the previous tab's list.
                this.metaDetail.ndFavoriteData = null;
                this.metaDetail.resetTabPanel();
                return;
            case 1:
                this.metaDetail.tab = 2;
                this.metaDetail.ndFavoriteData = null;
                this.metaDetail.resetTabPanel();
                return;
            case 2:
                this.metaDetail.tab = 3;
                this.metaDetail.ndFavoriteData = null;
                this.metaDetail.resetTabPanel();
                return;
            case 3:
                this.metaDetail.tab = 4;
                this.metaDetail.ndFavoriteData = null;
                this.metaDetail.resetTabPanel();
                return;
            // Indexes outside 0..3 leave the current tab and data untouched.
            default:
                return;
        }
    }
}
