/*
 * Ties an import's lifecycle to MagazineOnlineActivity. On start it shows the waiting indicator
 * and, unless the activity is paused, reloads its data and resets its panel. On finish it hides
 * the indicator, closes the activity and resets NdbBookReader.
 */
package com.nd.android.pandareader.zone.ndbzone;

import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;
import com.nd.android.pandareader.bookread.scan.ImportListener;

final class MagazineLoadCallback implements ImportListener {
    final MagazineOnlineActivity activity;

    MagazineLoadCallback(MagazineOnlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
        activity.hideWaiting();
        activity.finish();
        NdbBookReader.reset();
    }

    @Override
    public final void onStart() {
        activity.showWaiting(true, 0);
        if (!activity.isPaused) {
            MagazineOnlineActivity.reloadMagazineData(activity);
            activity.onPanelReset();
        }
    }
}
