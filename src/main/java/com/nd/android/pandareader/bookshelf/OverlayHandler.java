/*
 * Bound to the looper of the thread that built it. 1060 calls refreshShelf; 1050 calls only
 * refreshCurrentPage and does not read the folder again. Other codes are dropped.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Brings the shelf up to date after a sync or a record change: 1060 refreshes the shelf, 1050
 * redraws the page shown.
 */
final class OverlayHandler extends Handler {
	final BookShelfActivity activity;

	OverlayHandler(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1060:
			activity.refreshShelf();
			break;
		case 1050:
			activity.refreshCurrentPage();
			break;
		default:
			break;
		}
	}
}
