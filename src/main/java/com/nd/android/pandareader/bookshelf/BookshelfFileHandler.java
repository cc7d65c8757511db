/*
 * Drives the file browser from messages: 7030 and 7050 start an OpenDirectoryTask on the current
 * folder behind a waiting indicator, and 7040 delivers the File[] to show.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * The messages of the shelf's file browser: 7030 and 7050 list the folder again, 7040 shows the
 * files listed.
 */
final class BookshelfFileHandler extends Handler {
	final BookshelfFileBrowser browser;

	BookshelfFileHandler(BookshelfFileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 7050:
		case 7030:
			if (browser.currentDir != null) {
				browser.activity.showWaiting(new OpenDirectoryTask(browser, browser.currentDir));
			}
			break;
		case 7040:
			if (msg.obj instanceof File[] && browser.listView != null) {
				BookshelfFileBrowser.showFileList(browser, (File[]) msg.obj);
			}
			// The indicator is hidden even when the list could not be shown, so it never stays up.
			browser.activity.hideWaiting();
			break;
		default:
			break;
		}
	}
}
