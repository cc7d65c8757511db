/*
 * Handler that, for any message, ends the drag on its controller and then turns touch handling
 * back on.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * A press came while a book was dragged: the drag ends and touches are taken again.
 */
final class ShelfDragHandler extends Handler {
	final BookShelfDragController controller;

	ShelfDragHandler(BookShelfDragController controller) {
		this.controller = controller;
	}

	@Override
	public final void handleMessage(Message msg) {
		controller.finishDrag();
		// Touches are enabled again only after finishDrag has returned.
		controller.touchEnabled = true;
	}
}
