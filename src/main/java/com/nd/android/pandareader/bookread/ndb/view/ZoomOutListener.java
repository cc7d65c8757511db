/*
 * Calls onReset on the held ImageLayerView for each click; any zoom state lives in that view.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.view.View;

/**
 * Zoom button of the image layer: one step out (onReset).
 */
final class ZoomOutListener implements View.OnClickListener {
    final ImageLayerView view;

    ZoomOutListener(ImageLayerView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        view.onReset();
    }
}
