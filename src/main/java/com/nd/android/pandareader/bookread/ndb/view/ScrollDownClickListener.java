/*
 * Forwards each click to the held ScrollTextView as a single pageScroll(FOCUS_DOWN) call on that
 * view's scrollView field.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.view.View;

/**
 * The down arrow scrolls the text one page down.
 */
final class ScrollDownClickListener implements View.OnClickListener {
    final ScrollTextView view;

    ScrollDownClickListener(ScrollTextView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        // The scrollView field is read when the click happens, not when the listener is built, so
        // it must be set by then.
        view.scrollView.pageScroll(View.FOCUS_DOWN);
    }
}
