/*
 * Takes the pending target and clears the field before acting, so a repeated click deletes
 * nothing; targets that are not a File are ignored.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.DialogInterface;

import java.io.File;

/**
 * Deletes the book or folder the delete dialog asked about, with its shelf record, and reloads the
 * shelf.
 */
final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
	final BookShelfActivity activity;

	ConfirmDeleteListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Object target = activity.pendingDeleteFile;
		activity.pendingDeleteFile = null;
		if (target instanceof File) {
			File file = (File) target;
			delete(file);
			BookshelfCache.removeRecord(file.getAbsolutePath());
			activity.loadCurrentFolder();
			activity.refreshCurrentPage();
		}
	}

	/**
	 * Children are deleted first because a folder with content cannot be deleted. listFiles gives
	 * null for a plain file, which ends the recursion, and failed deletes are ignored.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
