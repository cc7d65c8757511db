/*
 * Consumes every touch on the view it is attached to by returning true, whatever the action.
 * Neither that view's own touch handling nor its parents see the event.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the jump panel stay there and do not reach the page below.
 */
final class JumpViewTouchListener implements View.OnTouchListener {
    final MagazineActivity activity;

    JumpViewTouchListener(MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
