/*
 * Each click calls notifySuccess(11) on the layer view, the same code ScrollComposeLayerView
 * reports for a plain tap.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.view.View;

/**
 * A tap on a text block of the composed layer counts as a tap on the layer (11).
 */
final class LayerClickListener implements View.OnClickListener {
    final ComposeLayerView view;

    LayerClickListener(ComposeLayerView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        view.notifySuccess(11);
    }
}
