/*
 * Waits three seconds on its own thread, then sends message 0 to the activity's page handler. If
 * interrupted during the wait, it only logs and sends nothing.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareaderlib.util.LogUtils;

final class DelayedStartThread extends Thread {
    final TextViewerActivity activity;

    DelayedStartThread(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    @Override
    public final void run() {
        try {
            sleep(3000L);
            activity.pageHandler.sendEmptyMessage(0);
        } catch (InterruptedException interruptedexception) {
            LogUtils.debug(interruptedexception);
        }
    }
}
