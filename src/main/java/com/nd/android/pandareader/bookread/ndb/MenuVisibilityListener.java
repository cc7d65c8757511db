/*
 * Keeps scrollMode in step with the brightness panel: 1 while it is open and 0 when it closes. The
 * 0 is set whatever the value was before the panel opened.
 */
package com.nd.android.pandareader.bookread.ndb;

import com.nd.android.pandareader.common.BrightnessCallback;

/**
 * While the brightness panel shows, the page is in menu mode (scrollMode 1), as when the tool
 * bar shows.
 */
final class MenuVisibilityListener implements BrightnessCallback {
    final MagazineViewActivity activity;

    MenuVisibilityListener(MagazineViewActivity activity) {
        this.activity = activity;
    }

    public final void onShow() {
        activity.scrollMode = 1;
    }

    public final void onHide() {
        activity.scrollMode = 0;
    }
}
