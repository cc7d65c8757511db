/*
 * Uses FileBrowserHelper.listSearchResults with the path filter when library mode is on and a
 * filter is set, and browserHelper.listDirectory with -1 and false otherwise. The array travels as
 * the object of message 7040 to the browser's handler.
 */
package com.nd.android.pandareader.bookshelf;

import java.io.File;

/**
 * Lists a folder off the UI thread (the search results in it, in library mode with a filter) and
 * hands the files to the browser's handler.
 */
final class OpenDirectoryTask implements Runnable {
	final BookshelfFileBrowser browser;
	private final File dir;

	OpenDirectoryTask(BookshelfFileBrowser browser, File dir) {
		this.browser = browser;
		this.dir = dir;
	}

	@Override
	public final void run() {
		File[] files = browser.isLibraryMode && browser.pathFilter != null
				? com.nd.android.pandareader.browser.filebrowser.FileBrowserHelper.listSearchResults(dir, browser.pathFilter)
				: browser.browserHelper.listDirectory(dir, -1, false);
		browser.handler.obtainMessage(7040, files).sendToTarget();
	}
}
