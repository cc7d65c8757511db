/*
 * Handler that, for any message, has the drag controller collect the book views again.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * The pager settled on another page while a book was dragged: the books of that page are taken.
 */
final class ShelfPageChangeHandler extends Handler {
	final BookShelfDragController controller;

	ShelfPageChangeHandler(BookShelfDragController controller) {
		this.controller = controller;
	}

	@Override
	public final void handleMessage(Message msg) {
		controller.collectBookViews();
	}
}
