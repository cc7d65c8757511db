package com.nd.android.pandareader.bookshelf;

/**
 * The online books of the shelf got new chapters: the shelf is read again to show them.
 */
final class ChapterUpdateCallback {
	final BookShelfActivity activity;

	ChapterUpdateCallback(BookShelfActivity activity) {
		this.activity = activity;
	}

	final void onUpdated() {
		activity.postRefresh();
	}
}
