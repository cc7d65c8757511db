/*
 * Calls onShow on the held ImageLayerView for each click; the listener keeps no zoom state of its
 * own.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.view.View;

/**
 * Zoom button of the image layer: one step in (onShow).
 */
final class ZoomInListener implements View.OnClickListener {
    final ImageLayerView view;

    ZoomInListener(ImageLayerView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        view.onShow();
    }
}
