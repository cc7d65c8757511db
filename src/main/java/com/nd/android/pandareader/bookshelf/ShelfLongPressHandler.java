package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

/**
 * A press held long enough on the shelf starts dragging the book under it.
 */
final class ShelfLongPressHandler extends Handler {
	final BookShelfDragController controller;

	ShelfLongPressHandler(BookShelfDragController controller) {
		this.controller = controller;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (controller.longPressPending && msg.obj instanceof MotionEvent) {
			controller.longPressPending = false;
			controller.startDrag((MotionEvent) msg.obj);
		}
	}
}
