/*
 * Handles a file picked in the list view. A folder is shown in the same list by the adapter, and
 * the title and up-level button are updated. A book opens only if openBookFileOf allows it.
 */
package com.nd.android.pandareader.bookshelf;

import java.io.File;

/**
 * A tap in the list view of the shelf: a folder is listed, a book opened.
 */
final class ListActionListener {
	final BookShelfActivity activity;

	ListActionListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	final void onOpen(ShelfListAdapter adapter, android.widget.ListView listView, File file) {
		if (file.isDirectory()) {
			adapter.showFolder(listView, file);
			activity.updateTitle();
			activity.updateUplevelVisibility();
		} else if (BookShelfActivity.openBookFileOf(activity, file.getAbsolutePath())) {
			activity.fileBrowser.openFile(file);
		}
	}
}
