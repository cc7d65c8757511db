/*
 * Both callbacks return at once without touching the activity, so a skin change leaves the
 * magazine screen as it is.
 */
package com.nd.android.pandareader.bookread.ndb;

import com.nd.android.pandareader.common.SkinChangeListener;

/**
 * Skin switches need no action on the magazine pages, so both callbacks are empty.
 */
final class ScreenTapListener implements SkinChangeListener {
    final MagazineViewActivity activity;

    ScreenTapListener(MagazineViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChangeStart() {
    }

    @Override
    public final void onChangeEnd() {
    }
}
