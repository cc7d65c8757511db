/*
 * Handler that ends the drag on its controller for any message it gets; the message's what and
 * contents are ignored.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Ends the drag once the swap animation has run.
 */
final class ShelfAnimationHandler extends Handler {
	final BookShelfDragController controller;

	ShelfAnimationHandler(BookShelfDragController controller) {
		this.controller = controller;
	}

	@Override
	public final void handleMessage(Message msg) {
		controller.finishDrag();
	}
}
