/*
 * Clears browser.progressDialog whenever the dialog it is attached to is dismissed, however that
 * happens, so the browser no longer holds it.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.content.DialogInterface;

/**
 * The operation dialog is gone: the browser forgets it.
 */
final class FileBrowserDismissListener implements DialogInterface.OnDismissListener {
	final FileBrowser browser;

	FileBrowserDismissListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		browser.progressDialog = null;
	}
}
