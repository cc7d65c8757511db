/*
 * Every message, whatever its what, calls refreshShelf on the thread of the looper this handler
 * was built on.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Refreshes the shelf.
 */
final class RefreshHandler extends Handler {
	final BookShelfActivity activity;

	RefreshHandler(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		activity.refreshShelf();
	}
}
