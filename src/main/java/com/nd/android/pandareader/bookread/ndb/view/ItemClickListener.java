/*
 * Writes the view's package-visible selectedIndex, which dispatchTouchEvent reads on ACTION_UP.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.view.View;

/**
 * Remembers which child of the composed layer was tapped (its index is the view's tag), so the
 * touch handling can open it.
 */
final class ItemClickListener implements View.OnClickListener {
    final ScrollComposeLayerView view;

    ItemClickListener(ScrollComposeLayerView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        // The tag must be an Integer, as setBaseLayer sets it. Another type of tag throws
        // ClassCastException, and a missing tag throws NullPointerException.
        view.selectedIndex = ((Integer) v.getTag()).intValue();
    }
}
