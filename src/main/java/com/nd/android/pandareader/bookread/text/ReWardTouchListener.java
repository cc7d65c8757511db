/*
 * Keeps the reward scroll view from taking over a touch gesture while the touched view is held.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.nd.android.pandareader_ssj.R;

final class ReWardTouchListener implements View.OnTouchListener {
    final ReWardActivity activity;

    ReWardTouchListener(ReWardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // The low byte is the action: 0 (down) blocks the scroll view from intercepting and 1 (up)
        // releases it.
        switch (action & 255) {
            case 0: {
                ScrollView scrollView = (ScrollView) this.activity.rootView.findViewById(R.id.panel_reward_scroll);
                scrollView.requestDisallowInterceptTouchEvent(true);
                break;
            }
            case 1: {
                ScrollView scrollView = (ScrollView) this.activity.rootView.findViewById(R.id.panel_reward_scroll);
                scrollView.requestDisallowInterceptTouchEvent(false);
            }
        }
        // Returning false leaves the touch for the view's own handling.
        return false;
    }
}
