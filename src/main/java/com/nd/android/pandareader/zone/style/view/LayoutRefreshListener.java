/*
 * Pull-to-refresh listener that reloads its StyleLayout with reload(true, false) and ignores
 * scroll changes.
 */
package com.nd.android.pandareader.zone.style.view;

import com.nd.android.pandareader.zone.personal.RefreshGroup;

final class LayoutRefreshListener implements RefreshGroup.OnRefreshListener {

    final StyleLayout owner;

    LayoutRefreshListener(StyleLayout owner) {
        this.owner = owner;
    }

    @Override
    public final void onRefresh() {
        this.owner.reload(true, false);
    }

    /**
     * Scroll offsets need no handling here.
     */
    @Override
    public final void onScrollChanged(int nDelta) {
    }

}
