/*
 * Handler that, for any message, runs the base handling and then resumes BookSelectActivity's
 * static coverLoader so its paused work continues.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;

final class BookSelectUpdateHandler extends Handler {
    final BookSelectActivity activity;

    BookSelectUpdateHandler(BookSelectActivity bookSelectActivity) {
        this.activity = bookSelectActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        BookSelectActivity.coverLoader.resume();
    }
}
