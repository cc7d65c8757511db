/*
 * Acts only when the view's tag is a FileEntry with a file and the activity is not in edit mode. A
 * folder opens through openFolder with the entry's type, not its path. A book goes to
 * fileBrowser.openFile only when openBookFileOf returns true.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.View;

/**
 * A tap on a shelf entry: a folder opens, a book is opened in its reader.
 */
final class ItemClickListener implements View.OnClickListener {
	final BookShelfActivity activity;

	ItemClickListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Object tag = view.getTag();
		if (!(tag instanceof FileEntry) || activity.editMode) {
			return;
		}
		FileEntry entry = (FileEntry) tag;
		if (entry.getFile() == null) {
			return;
		}
		if (entry.getFile().isDirectory()) {
			BookShelfActivity.openFolder(activity, entry.getType());
		} else if (BookShelfActivity.openBookFileOf(activity, entry.getFile().getAbsolutePath())) {
			// the check has let it through (a PDF needs its plug-in): the book opens in its reader
			activity.fileBrowser.openFile(entry.getFile());
		}
	}
}
