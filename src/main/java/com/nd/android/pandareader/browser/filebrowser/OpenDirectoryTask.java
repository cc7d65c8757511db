/*
 * Background job that hands its result to the UI only through a handler message.
 */
package com.nd.android.pandareader.browser.filebrowser;

import java.io.File;

/**
 * Lists a folder off the UI thread, or searches it for the keyword while searching, and hands
 * the entries to the handler (7040).
 */
final class OpenDirectoryTask implements Runnable {
	final FileBrowser browser;
	private final File dir;

	OpenDirectoryTask(FileBrowser browser, File dir) {
		this.browser = browser;
		this.dir = dir;
	}

	@Override
	public final void run() {
		// The searching flag is read when the task runs, not when it is made; a search uses the
		// static helper with the keyword, and a plain listing uses fileHelper with -1 and false as
		// passed.
		File[] files = browser.searching ? FileBrowserHelper.listSearchResults(dir, browser.keyword)
				: browser.fileHelper.listDirectory(dir, -1, false);
		browser.handler.obtainMessage(7040, files).sendToTarget();
	}
}
