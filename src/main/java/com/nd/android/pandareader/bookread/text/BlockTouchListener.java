/*
 * Returns true for every touch, so the touch is marked handled and never reaches the attached
 * view's own touch handling.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.MotionEvent;
import android.view.View;

final class BlockTouchListener implements android.view.View.OnTouchListener {
    final TextViewerActivity activity;

    BlockTouchListener(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        return true;
    }
}
