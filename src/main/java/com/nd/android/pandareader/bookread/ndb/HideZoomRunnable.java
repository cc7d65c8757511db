/*
 * Hides the activity's zoom controls when run. The null check makes it do nothing if the controls
 * do not exist yet.
 */
package com.nd.android.pandareader.bookread.ndb;

final class HideZoomRunnable implements Runnable {
    final MagazineViewActivity activity;

    HideZoomRunnable(MagazineViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.zoomControls != null) {
            activity.zoomControls.hide();
        }
    }
}
