/*
 * A Handler that keeps a reference to the magazine view activity and adds no message handling of
 * its own.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.os.Handler;

/**
 * Runs the delayed hiding of the zoom controls.
 */
final class HideZoomHandler extends Handler {
    final MagazineViewActivity activity;

    HideZoomHandler(MagazineViewActivity activity) {
        this.activity = activity;
    }
}
