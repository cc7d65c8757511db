/*
 * Finds the cell the tapped badge sits in, reads the FileEntry tagged on that cell's cover view,
 * and stores the entry's file on the activity before showing dialog 0.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.View;

import com.nd.android.pandareader.common.ActivityStack;

/**
 * The delete badge of a book in edit mode: asks whether to delete the book of that cell.
 */
final class DeleteClickListener implements View.OnClickListener {
	final BookShelfActivity activity;

	DeleteClickListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		View cell = (View) view.getParent();
		// The badge's parent is taken as the cell. With no parent, or a cover tag that is not a
		// FileEntry, nothing happens.
		Object tag = cell == null ? null : cell.findViewById(com.nd.android.pandareader_ssj.R.id.shelf_cover).getTag();
		if (tag instanceof FileEntry) {
			activity.pendingDeleteFile = ((FileEntry) tag).getFile();
			// Removing the dialog first makes showDialog build dialog 0 anew instead of reusing
			// the instance kept from an earlier show.
			activity.removeDialog(0);
			activity.showDialog(0);
		}
	}
}
