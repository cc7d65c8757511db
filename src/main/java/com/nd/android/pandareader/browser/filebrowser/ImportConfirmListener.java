/*
 * Runs on confirm. It walks libraryExists by index, the same index getLibraryPath takes, and for
 * each ticked library hands transferFile its download folder and a folder of the same name in app
 * storage.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.content.DialogInterface;

import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;

/**
 * Copies the ticked libraries into the app storage folder.
 */
final class ImportConfirmListener implements DialogInterface.OnClickListener {
	final FileBrowser browser;

	ImportConfirmListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		for (int i = 0; i < browser.libraryExists.length; i++) {
			if (browser.libraryExists[i]) {
				// Each tick is cleared before its copy starts, so the next import begins with
				// nothing ticked.
				browser.libraryExists[i] = false;
				File library = new File(FileBrowserHelper.getLibraryPath(i));
				browser.transferFile(library, new File(StoragePaths.getAppStorageDir(), library.getName()));
			}
		}
	}
}
