/*
 * On each timer tick, asks the text view to redraw through postInvalidate, which may be called off
 * the UI thread. Does nothing when there is no view.
 */
package com.nd.android.pandareader.bookread.text;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask {
    final TextViewerActivity activity;

    RefreshTimerTask(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    @Override
    public final void run() {
        if (activity.textDraw != null)
            activity.textDraw.postInvalidate();
    }
}
