/*
 * Holds a single boolean that toggle flips; isWhole and isWholeMode both return that same flag.
 */
package com.nd.android.pandareader.bookread.ndb;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_ssj.R;

/**
 * How magazine pages are shown: whole (mode 1, the page as one picture) or focus (mode 0, layer
 * by layer). The menu button shows the label of the mode it switches to.
 */
public final class PageViewState {
    private boolean whole;

    PageViewState(int mode) {
        // Any mode other than 1, such as 0 or 2, starts in focus mode.
        this.whole = mode == 1;
    }

    public final boolean isWhole() {
        return whole;
    }

    public final boolean isWholeMode() {
        return whole;
    }

    public final void toggle() {
        // Toggling twice returns to the starting mode. Nothing here stores the change.
        whole = !whole;
    }

    /** Label of the menu button: the mode a tap switches to */
    public final String getLabel() {
        return ApplicationInit.appContext.getString(whole ? R.string.magazine_mode_focus : R.string.magazine_mode_whole);
    }
}
