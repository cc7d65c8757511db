/*
 * Starts a search from the scope dialog by setting the browser's search state and running
 * OpenDirectoryTask behind the waiting screen.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.content.DialogInterface;

import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;

/**
 * Searches for the keyword: scope 0 the current folder, any other the whole storage the library is on.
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
		// the whole storage: the root of the storage the library is on (the memory card, else the data storage)
		File dir = which == 0 ? browser.currentDir : new File(StoragePaths.getAppStorageDir().startsWith(StoragePaths.sdcardRoot)
				? StoragePaths.sdcardRoot : StoragePaths.dataRoot);
		// previousDir is saved only when a search begins from normal browsing, so a second search
		// keeps the folder that was open before the first one.
		if (!browser.searching) {
			browser.previousDir = browser.currentDir;
		}
		// searching must be true before the task runs, because OpenDirectoryTask chooses a keyword
		// search from this flag.
		browser.searching = true;
		browser.updatePathLabels();
		browser.searchDir = dir;
		browser.showWaiting(new OpenDirectoryTask(browser, dir));
	}
}
