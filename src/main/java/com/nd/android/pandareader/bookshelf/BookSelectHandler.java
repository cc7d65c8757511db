/*
 * Handler that ignores the message type: every message goes to the base Handler first and then
 * triggers the activity's reloadIfChanged.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;

final class BookSelectHandler extends Handler {
    final BookSelectActivity activity;

    BookSelectHandler(BookSelectActivity bookSelectActivity) {
        this.activity = bookSelectActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        this.activity.reloadIfChanged();
    }
}
