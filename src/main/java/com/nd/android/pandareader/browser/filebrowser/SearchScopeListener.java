package com.nd.android.pandareader.browser.filebrowser;

import android.content.DialogInterface;

import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;

/**
 * Searches for the keyword: scope 0 the current folder, any other the whole app storage.
 */
final class SearchScopeListener implements DialogInterface.OnClickListener {
	final FileBrowser browser;

	SearchScopeListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		FileBrowser.hideSearchPanel(browser);
		browser.searchScope = which;
		File dir = which == 0 ? browser.currentDir : new File(StoragePaths.getAppStorageDir());
		if (!browser.searching) {
			browser.previousDir = browser.currentDir;
		}
		browser.searching = true;
		browser.updatePathLabels();
		browser.showWaiting(new OpenDirectoryTask(browser, dir));
	}
}
