/*
 * Handles a tap by calling handleResultCode(1) and then showZoomControls. Because of that order,
 * the controls reappear after each zoom step is made.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.view.View;

/**
 * Zoom control: zooms the layer shown in one step (1) and keeps the controls up.
 */
final class ZoomInClickListener implements View.OnClickListener {
    final MagazineViewActivity activity;

    ZoomInClickListener(MagazineViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.handleResultCode(1);
        activity.showZoomControls();
    }
}
