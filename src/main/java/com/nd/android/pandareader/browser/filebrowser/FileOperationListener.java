/*
 * Closes the dialog first, then passes an operation code to FileBrowser.handleFileOperation. That
 * code comes from adjustOperationIndex, applied to the tapped row and to the operations value
 * given at construction.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.content.DialogInterface;

/**
 * A row of the operation list: its index is mapped to the operation code first.
 */
final class FileOperationListener implements DialogInterface.OnClickListener {
	final FileBrowser browser;
	private final int operations;

	FileOperationListener(FileBrowser browser, int operations) {
		this.browser = browser;
		this.operations = operations;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		FileBrowser.handleFileOperation(browser, FileBrowser.adjustOperationIndex(operations, which));
	}
}
