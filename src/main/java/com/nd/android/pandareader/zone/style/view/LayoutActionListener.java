/*
 * Action callback that records the refresh count on its StyleLayout. When an action link arrives,
 * it asks the layout to request that link's URL and cache key, passing the page command, loading
 * flag and reload flag fixed at construction.
 */
package com.nd.android.pandareader.zone.style.view;

import com.nd.android.pandareader.zone.ndaction.ActionCallback;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;

final class LayoutActionListener implements ActionCallback {

    final StyleLayout owner;
    private final PageCommand callback;
    private final boolean showLoading;
    private final boolean forceReload;

    LayoutActionListener(StyleLayout owner, PageCommand callback, boolean loading, boolean forceReload) {
        this.owner = owner;
        this.callback = callback;
        this.showLoading = loading;
        this.forceReload = forceReload;
    }

    @Override
    public final boolean handle(int nCount, NdActionLink action) {
        // The count is stored before the null check, so a null link still updates refreshCount.
        this.owner.refreshCount = nCount;
        if (action != null) {
            this.owner.requestAction(nCount, action.getUrl(), this.callback, action.getCacheKey(), showLoading, forceReload);
        }
        // The action is reported as handled even when action is null.
        return true;
    }

}
