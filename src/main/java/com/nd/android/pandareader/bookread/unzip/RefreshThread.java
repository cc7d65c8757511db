/*
 * Posts message 0 to NDZContents.updateHandler from a new thread, so ContentsHandler redraws on
 * the main thread.
 */
package com.nd.android.pandareader.bookread.unzip;

final class RefreshThread extends Thread {
    final NDZContents contents;

    RefreshThread(NDZContents contents) {
        super();
        this.contents = contents;
    }

    @Override
    public final void run() {
        contents.updateHandler.sendEmptyMessage(0);
    }
}
