/*
 * Keeps the activity in step with rolling mode. Start marks the text view as rolling, and stop
 * clears chapterLoading and autoScroll, which ends the auto page-turn thread's loop. Finish stops
 * auto scrolling.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.common.RollingListener;

final class RollingShowCallback implements RollingListener {
    final TextViewerActivity activity;

    RollingShowCallback(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    @Override
    public final void onRollingFinish() {
        TextViewerActivity.stopAutoScroll(activity);
    }

    @Override
    public final void onRollingStart(boolean flag) {
        if (activity.textDraw != null) {
            activity.textDraw.setRollingShow(true);
        }
        // A start with flag false, and every stop, removes pending message 0 from loadHandler.
        if (!flag && activity.loadHandler != null) {
            activity.loadHandler.removeMessages(0);
        }
    }

    @Override
    public final void onRollingStop(boolean flag) {
        activity.chapterLoading = false;
        activity.autoScroll = false;
        if (activity.textDraw != null) {
            activity.textDraw.setRollingShow(false);
        }
        if (activity.loadHandler != null) {
            activity.loadHandler.removeMessages(0);
        }
        // Only a stop with flag true also resets the loading state.
        if (flag) {
            activity.setLoadingState(false);
        }
    }
}
