/*
 * Runs MagazineActivity.loadDocument on a worker thread. When it returns false no message is sent,
 * so this thread reports nothing on failure.
 */
package com.nd.android.pandareader.bookread.ndb;

/**
 * Opens the magazine off the UI thread; once it is open the handler shows its page (1).
 */
final class DocumentLoadThread extends Thread {
    final MagazineActivity activity;

    DocumentLoadThread(MagazineActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.loadDocument()) {
            activity.handler.sendEmptyMessage(1);
        }
    }
}
