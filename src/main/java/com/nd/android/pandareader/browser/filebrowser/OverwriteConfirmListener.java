/*
 * Positive button of the overwrite question, carrying the source and target that were fixed when
 * the dialog was built.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.content.DialogInterface;

import java.io.File;

/**
 * The user lets the transfer replace the file of the same name.
 */
final class OverwriteConfirmListener implements DialogInterface.OnClickListener {
	final FileBrowser browser;
	private final File source;
	private final File target;

	OverwriteConfirmListener(FileBrowser browser, File source, File target) {
		this.browser = browser;
		this.source = source;
		this.target = target;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The dialog closes before the copy is handed to the browser with the stored pair.
		dialog.dismiss();
		browser.transferFile(source, target);
	}
}
