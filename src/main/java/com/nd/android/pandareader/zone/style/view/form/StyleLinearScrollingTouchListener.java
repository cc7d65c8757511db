/*
 * Pauses the auto-scroll of a linear scrolling form while it is touched. A press removes pending
 * message 100 and shows the fallback view pressed. A release or cancel reposts message 100 after
 * animateInterval seconds when there is more than one item, and unpresses the fallback view.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.MotionEvent;
import android.view.View;

final class StyleLinearScrollingTouchListener implements View.OnTouchListener {
    final StyleLinearScrollingFormView view;

    StyleLinearScrollingTouchListener(StyleLinearScrollingFormView styleLinearScrollingFormView) {
        super();
        view = styleLinearScrollingFormView;
    }

    @Override
    public final boolean onTouch(View touchedView, MotionEvent event) {
        // The low byte of the action is the MotionEvent action code: 0 is down, 1 is up and 3 is
        // cancel.
        int i = event.getAction() & 0xff;
        if (i == 0) {
            if (view.scrollHandler != null)
                view.scrollHandler.removeMessages(100);
            if (view.fallbackView != null)
                view.fallbackView.setPressed(true);
        } else if (i == 1 || i == 3) {
            if (view.itemCount > 1 && view.scrollHandler != null)
                view.scrollHandler.sendEmptyMessageDelayed(100, view.animateInterval * 1000);
            if (view.fallbackView != null)
                view.fallbackView.setPressed(false);
        }
        // Returning false leaves the event unconsumed, so it still reaches the view.
        return false;
    }
}
