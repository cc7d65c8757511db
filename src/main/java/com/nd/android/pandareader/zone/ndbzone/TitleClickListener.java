/*
 * Click listener on the magazine's title bar that hides the activity's menu.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.view.View;

/**
 * A tap on the title bar closes the menu; it does not reach the page under the bar.
 */
final class TitleClickListener implements View.OnClickListener {
    final MagazineOnlineActivity activity;

    TitleClickListener(MagazineOnlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.hideMenu();
    }
}
