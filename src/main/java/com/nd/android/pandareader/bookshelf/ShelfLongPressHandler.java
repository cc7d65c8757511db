/*
 * Handles a delayed long-press message that carries the press's MotionEvent. With the folder panel
 * shown, pickFolderBook chooses the book. Otherwise findBookAt gives its index, and the controller
 * records the view, its parent and the page. Either way startDrag follows, unless no book was
 * found.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

/**
 * A press held long enough on the shelf starts dragging the book under it (in the folder panel when
 * that is shown).
 */
final class ShelfLongPressHandler extends Handler {
	final BookShelfDragController controller;

	ShelfLongPressHandler(BookShelfDragController controller) {
		this.controller = controller;
	}

	@Override
	public final void handleMessage(Message msg) {
		// The pending flag is cleared first, so a repeated message cannot start a second drag.
		if (controller.longPressPending && msg.obj instanceof MotionEvent) {
			controller.longPressPending = false;
			MotionEvent event = (MotionEvent) msg.obj;
			if (controller.isPanelVisible()) {
				if (!controller.pickFolderBook(event)) {
					return;
				}
			} else {
				int index = controller.findBookAt(event);
				// -1 means no book lies under the press, and the drag is skipped.
				if (index == -1) {
					return;
				}
				controller.dragIndex = index;
				controller.dragView = controller.bookViews[index];
				controller.dragParent = (View) controller.dragView.getParent();
				controller.currentPage = controller.viewPager.b();
			}
			controller.startDrag(event);
		}
	}
}
