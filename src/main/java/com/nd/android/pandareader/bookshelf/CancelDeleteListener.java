/*
 * Clearing pendingDeleteFile leaves ConfirmDeleteListener nothing to act on, since it deletes only
 * when that field holds a File.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.DialogInterface;

/**
 * Closes the delete dialog and forgets the entry it asked about.
 */
final class CancelDeleteListener implements DialogInterface.OnClickListener {
	final BookShelfActivity activity;

	CancelDeleteListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.pendingDeleteFile = null;
		dialog.dismiss();
	}
}
