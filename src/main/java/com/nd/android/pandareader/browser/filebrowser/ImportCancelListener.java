/*
 * Only dismisses the dialog; the libraryExists ticks are left as they are and nothing is copied.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.content.DialogInterface;

final class ImportCancelListener implements DialogInterface.OnClickListener {
	final FileBrowser browser;

	ImportCancelListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
