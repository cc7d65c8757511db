/*
 * Handles a tap by calling handleResultCode(2) and then showZoomControls. Because of that order,
 * the controls reappear after each zoom step is made.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.view.View;

/**
 * Zoom control: zooms the layer shown out one step (2) and keeps the controls up.
 */
final class ZoomOutClickListener implements View.OnClickListener {
    final MagazineViewActivity activity;

    ZoomOutClickListener(MagazineViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.handleResultCode(2);
        activity.showZoomControls();
    }
}
