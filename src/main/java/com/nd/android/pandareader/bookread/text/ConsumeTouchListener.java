/*
 * Consumes every touch event by returning true, so the attached view's own touch handling never
 * runs.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements android.view.View.OnTouchListener {
    final TextViewerActivity activity;

    ConsumeTouchListener(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        return true;
    }
}
