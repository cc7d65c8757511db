/*
 * Bound to the looper of the thread that built it. Message 2 reads the folder before redrawing, so
 * the page shows files as they are on disk now. Message 5 calls refreshShelf, and other codes are
 * ignored.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Reloads the shelf: 2 reads the folder again and redraws the page shown, 5 refreshes the shelf.
 */
final class MainHandler extends Handler {
	final BookShelfActivity activity;

	MainHandler(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			activity.loadCurrentFolder();
			activity.refreshCurrentPage();
			break;
		case 5:
			activity.refreshShelf();
			break;
		default:
			break;
		}
	}
}
