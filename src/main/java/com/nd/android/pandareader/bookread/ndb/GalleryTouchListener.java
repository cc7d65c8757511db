/*
 * Clears the activity's ready flag on every touch of the strip. SeekBarChangeHandler sets it back
 * to true when the user drags the seek bar, so the flag records which of the two controls moved
 * last. The gallery and selectListener references are stored but not read in onTouch.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * A touch on the thumbnail strip marks that the next selection comes from the strip, not the
 * seek bar; the strip still handles the touch.
 */
final class GalleryTouchListener implements View.OnTouchListener {
    final MagazineActivity activity;
    private final Gallery gallery;
    private final GallerySelectListener selectListener;

    GalleryTouchListener(MagazineActivity activity, Gallery gallery, GallerySelectListener selectListener) {
        this.activity = activity;
        this.gallery = gallery;
        this.selectListener = selectListener;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        activity.ready = false;
        return false;
    }
}
