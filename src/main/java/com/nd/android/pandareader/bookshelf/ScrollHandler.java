/*
 * Scrolls to x 0 and y arg1 on its looper's thread, so another thread can move the page by sending
 * a message.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Scrolls a shelf page to the height in arg1.
 */
final class ScrollHandler extends Handler {
	final BookShelfScrollView view;

	ScrollHandler(BookShelfScrollView view) {
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		view.scrollTo(0, msg.arg1);
	}
}
