/*
 * Runs on the positive answer to the overwrite question. It dismisses the dialog and starts the
 * copy from source to target through the browser; the existing target is not removed first here.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.DialogInterface;

import java.io.File;

/**
 * Copies the entry into the shelf over the file of the same name.
 */
final class OverwriteConfirmListener implements DialogInterface.OnClickListener {
	final BookshelfFileBrowser browser;
	private final File source;
	private final File target;

	OverwriteConfirmListener(BookshelfFileBrowser browser, File source, File target) {
		this.browser = browser;
		this.source = source;
		this.target = target;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		BookshelfFileBrowser.startFileOperation(browser, source, target);
	}
}
