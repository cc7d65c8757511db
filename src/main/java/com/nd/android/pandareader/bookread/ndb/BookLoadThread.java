/*
 * Worker thread whose only work is posting message 0 to the activity's chapterHandler. Whatever
 * that handler does runs on the handler's own thread, not on this one.
 */
package com.nd.android.pandareader.bookread.ndb;

/**
 * Works out the chapter to show off the UI thread, then lets the handler show it.
 */
final class BookLoadThread extends Thread {
    final NdbType1Activity activity;

    BookLoadThread(NdbType1Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.chapterHandler.sendEmptyMessage(0);
    }
}
