/*
 * Closes the share settings screen when its view is clicked, by finishing the ShareSetActivity it
 * was given.
 */
package com.nd.android.pandareader.share;

import android.view.View;

final class ShareSetCloseListener implements android.view.View.OnClickListener {
    ShareSetCloseListener(ShareSetActivity shareSetActivity) {
        activity = shareSetActivity;
    }

    public final void onClick(View view) {
        activity.finish();
    }

    private final ShareSetActivity activity;
}
