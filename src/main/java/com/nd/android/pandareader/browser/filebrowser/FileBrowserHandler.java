/*
 * Turns message codes into browser work: the listing runs as an OpenDirectoryTask behind the
 * waiting view, and 7040 expects a File[] in msg.obj.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * 7050 first load and 7030 refresh list the current folder, or search again the folder searched; 7040 shows the
 * entries listed.
 */
final class FileBrowserHandler extends Handler {
	final FileBrowser browser;

	FileBrowserHandler(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 7050:
		case 7030:
			browser.showWaiting(new OpenDirectoryTask(browser, browser.searching ? browser.searchDir : browser.currentDir));
			break;
		case 7040:
			// If listItems is null the result is dropped, but the waiting view is still hidden so
			// it is not left on screen.
			if (browser.listItems != null) {
				FileBrowser.showFiles(browser, (File[]) msg.obj);
				browser.updatePathLabels();
			}
			browser.hideWaiting();
			break;
		}
	}
}
