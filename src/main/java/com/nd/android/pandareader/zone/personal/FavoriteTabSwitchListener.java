package com.nd.android.pandareader.zone.personal;

import com.nd.android.pandareader.common.view.TabChangeListener;
import com.nd.android.pandareader.common.view.TabGroup;

/**
 * Maps the zero-based tab index from the tab group to the one-based tab value stored on the detail
 * screen, so tab 0 becomes 1 and tab 3 becomes 4.
 */
class FavoriteTabSwitchListener extends TabChangeListener {
    final FavoriteMetaDetail this$0;

    FavoriteTabSwitchListener(FavoriteMetaDetail detail) {
        this.this$0 = detail;
    }

    @Override
    public void onTabChanged(TabGroup tabGroup, int tabIndex) {
        switch (tabIndex) {
            case 0:
                this.this$0.tab = 1;
                // Clearing the cached data before resetting forces the new tab panel to load fresh
                // content instead of showing the previous tab's list.
                this.this$0.ndFavoriteData = null;
                this.this$0.resetTabPanel();
                return;
            case 1:
                this.this$0.tab = 2;
                this.this$0.ndFavoriteData = null;
                this.this$0.resetTabPanel();
                return;
            case 2:
                this.this$0.tab = 3;
                this.this$0.ndFavoriteData = null;
                this.this$0.resetTabPanel();
                return;
            case 3:
                this.this$0.tab = 4;
                this.this$0.ndFavoriteData = null;
                this.this$0.resetTabPanel();
                return;
            // Indexes outside 0..3 leave the current tab and data untouched.
            default:
                return;
        }
    }
}
