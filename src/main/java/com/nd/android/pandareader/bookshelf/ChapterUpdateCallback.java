/*
 * When the load completes, the only work done is calling postRefresh on the held activity; nothing
 * from the load is read here.
 */
package com.nd.android.pandareader.bookshelf;

import com.nd.android.pandareader.zone.LoadCallback;

/**
 * The online books of the shelf got new chapters: the shelf is read again to show them.
 */
final class ChapterUpdateCallback implements LoadCallback {
	final BookShelfActivity activity;

	ChapterUpdateCallback(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onComplete() {
		activity.postRefresh();
	}
}
