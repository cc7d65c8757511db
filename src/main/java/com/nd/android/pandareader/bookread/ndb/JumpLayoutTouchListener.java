/*
 * Lets any touch dismiss the jump panel. While the panel is visible, the touch hides it and is
 * consumed by returning true; otherwise it returns false so the touch passes on to other handling.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.view.MotionEvent;
import android.view.View;

import com.nd.android.pandareader_ssj.R;

final class JumpLayoutTouchListener implements View.OnTouchListener {
    final MagazineActivity activity;

    JumpLayoutTouchListener(MagazineActivity magazineActivity) {
        activity = magazineActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (activity.findViewById(R.id.jumpLayout).getVisibility() == View.VISIBLE) {   
            activity.findViewById(R.id.jumpLayout).setVisibility(View.GONE);
            
            // Only when the whole-mode view exists and is the top view does its jump view get
            // cleared to null.
            if (activity.viewManager.isTopOneOf(new View[] { activity.wholeModeView }) && activity.wholeModeView != null) {
                activity.wholeModeView.setJumpView(null);
            }
            
            return true;
        } else {
            return false;
        }
    }
}
