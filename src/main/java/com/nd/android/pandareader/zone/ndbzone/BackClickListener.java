/*
 * Click listener for the title bar's back button: it finishes the magazine activity.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.view.View;

/**
 * The back button of the title bar closes the magazine.
 */
final class BackClickListener implements View.OnClickListener {
    final MagazineOnlineActivity activity;

    BackClickListener(MagazineOnlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
