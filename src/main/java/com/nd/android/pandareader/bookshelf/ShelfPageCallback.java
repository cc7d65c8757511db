/*
 * Holds the shelf activity for ShelfPageListener, which declares no methods to implement.
 */
package com.nd.android.pandareader.bookshelf;

/**
 * The shelf's listener of its pages.
 */
final class ShelfPageCallback implements ShelfPageListener {
	final BookShelfActivity activity;

	ShelfPageCallback(BookShelfActivity activity) {
		this.activity = activity;
	}
}
