/*
 * Handler for BookShelfActivity. Message 0 runs a LoadRunnable, message 9999 pauses the activity's
 * reading recorder, and message 9998 resumes it; other codes are ignored.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;

final class BookShelfHandler extends Handler {
    final BookShelfActivity activity;

    BookShelfHandler(BookShelfActivity bookShelfActivity) {
        this.activity = bookShelfActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                // run() is called directly, so the load runs on this handler's thread and not on a
                // new thread.
                new LoadRunnable(this.activity).run();
                return;
            case 9998:
                if (this.activity.readingRecorder != null) {
                    this.activity.readingRecorder.resume();
                    return;
                }
                return;
            case 9999:
                // hold queued work back for five seconds
                if (this.activity.readingRecorder != null) {
                    // Each pause schedules its own 9998 through initHandler after 5000 ms; a null
                    // recorder skips both the pause and the scheduling.
                    this.activity.readingRecorder.pause();
                    this.activity.initHandler.sendEmptyMessageDelayed(9998, 5000);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
