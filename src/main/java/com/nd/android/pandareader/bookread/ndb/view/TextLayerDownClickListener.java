/*
 * Forwards each click to the held TextLayerView as one pageScroll(FOCUS_DOWN) call on that view's
 * scrollView field.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.view.View;

/**
 * The down arrow of the text layer scrolls it one page down.
 */
final class TextLayerDownClickListener implements View.OnClickListener {
    final TextLayerView view;

    TextLayerDownClickListener(TextLayerView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        // The scrollView field is read only here, at click time, so it must be set before the
        // arrow can be pressed.
        view.scrollView.pageScroll(View.FOCUS_DOWN);
    }
}
