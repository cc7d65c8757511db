/*
 * Forwards each click to the held ScrollTextView as one pageScroll(FOCUS_UP) call on its
 * scrollView field.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.view.View;

/**
 * The up arrow scrolls the text one page up.
 */
final class ScrollUpClickListener implements View.OnClickListener {
    final ScrollTextView view;

    ScrollUpClickListener(ScrollTextView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        // The field is read at click time, so it must already be set when the arrow becomes
        // clickable.
        view.scrollView.pageScroll(View.FOCUS_UP);
    }
}
