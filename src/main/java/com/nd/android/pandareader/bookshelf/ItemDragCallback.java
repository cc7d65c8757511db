package com.nd.android.pandareader.bookshelf;

/**
 * The shelf's listener of dragged books.
 */
final class ItemDragCallback implements ItemDragListener {
	final BookShelfActivity activity;

	ItemDragCallback(BookShelfActivity activity) {
		this.activity = activity;
	}
}
