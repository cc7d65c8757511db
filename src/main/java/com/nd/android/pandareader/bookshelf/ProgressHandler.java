/*
 * Passes the three message ints to updateDownloadProgress in the order arg1, what, arg2, that is
 * index, state and percent, so senders must place them to match.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the progress of a download on its book: arg1 is the book's index, what its state and arg2
 * the percent done.
 */
final class ProgressHandler extends Handler {
	final BookShelfActivity activity;

	ProgressHandler(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		BookShelfActivity.updateDownloadProgress(activity, msg.arg1, msg.what, msg.arg2);
	}
}
