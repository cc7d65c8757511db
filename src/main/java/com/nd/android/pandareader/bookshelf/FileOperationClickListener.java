/*
 * Maps the picked row through adjustOperationIndex, using the operations value this listener was
 * built with, and runs the result on the browser through performOperation. The list is dismissed
 * first, so it is gone whatever the operation opens.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.DialogInterface;

/**
 * An operation chosen for the long-pressed entry; the list's index is turned into the operation's
 * number.
 */
final class FileOperationClickListener implements DialogInterface.OnClickListener {
	final BookshelfFileBrowser browser;
	private final int operations;

	FileOperationClickListener(BookshelfFileBrowser browser, int operations) {
		this.browser = browser;
		this.operations = operations;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		BookshelfFileBrowser.performOperation(browser, BookshelfFileBrowser.adjustOperationIndex(operations, which));
	}
}
