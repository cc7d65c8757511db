/*
 * Starts a drag with the grid's captured bitmap at the last recorded touch point. While that
 * bitmap is null, running it does nothing.
 */
package com.nd.android.pandareader.bookshelf;

/**
 * A press held on the drag grid: the item's picture starts following the finger.
 */
final class DragLongPressRunnable implements Runnable {
	final BookShelfDragGridView grid;

	DragLongPressRunnable(BookShelfDragGridView grid) {
		this.grid = grid;
	}

	@Override
	public final void run() {
		if (grid.dragBitmap != null) {
			grid.startDrag(grid.dragBitmap, grid.lastX, grid.lastY);
		}
	}
}
