/*
 * Reads scrollDistance only when run, so the value in the field at that time is used, not the
 * value when the runnable was made.
 */
package com.nd.android.pandareader.bookshelf;

/**
 * Once laid out, a shelf page starts at its resting place under the header.
 */
final class ScrollPostRunnable implements Runnable {
	final BookShelfScrollView view;

	ScrollPostRunnable(BookShelfScrollView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.scrollTo(0, view.scrollDistance);
	}
}
