/*
 * Import listener for the cartoon activity. On start it shows the waiting view and, while
 * initialized is false, prepares and loads content. On finish it hides the waiting view and closes
 * the activity.
 */
package com.nd.android.pandareader.zone.ndbzone;

import com.nd.android.pandareader.bookread.scan.ImportListener;

final class WaitingListener implements ImportListener {
    final CartoonOnlineActivity activity;

    WaitingListener(CartoonOnlineActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onStart() {
        activity.showWaiting(true, 0);
        if (!activity.initialized) {
            activity.prepareContent();
            activity.loadContent();
        }
    }

    @Override
    public final void onFinish() {
        activity.hideWaiting();
        activity.finish();
    }
}
