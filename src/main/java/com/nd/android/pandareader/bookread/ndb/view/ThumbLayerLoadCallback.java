/*
 * Bridges the parser's background Callback to a ThumbImageView: the success result is passed on
 * unchanged through the view's postMessage.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import com.nd.android.pandareaderlib.parser.ndb.Callback;

/**
 * Hands the page read in the background to the thumbnail view on its thread (message 1).
 */
final class ThumbLayerLoadCallback extends Callback {
    final ThumbImageView view;

    ThumbLayerLoadCallback(ThumbImageView view) {
        this.view = view;
    }

    @Override
    public final void onSuccess(Object result) {
        // No type check or conversion happens here, so whatever object the parser delivers reaches
        // postMessage as is.
        view.postMessage(result);
    }
}
