/*
 * Forwards each click to the held TextLayerView as one pageScroll(FOCUS_UP) call on that view's
 * scrollView field.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.view.View;

/**
 * The up arrow of the text layer scrolls it one page up.
 */
final class TextLayerUpClickListener implements View.OnClickListener {
    final TextLayerView view;

    TextLayerUpClickListener(TextLayerView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        // The field is read at click time, so it must be set before the arrow can be pressed.
        view.scrollView.pageScroll(View.FOCUS_UP);
    }
}
