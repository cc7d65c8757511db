/*
 * A DownloadServiceConnection whose onBound keeps the parent behaviour and then stores
 * getDownloader() in browser.downloadHelper, only once binding completes.
 */
package com.nd.android.pandareader.browser.filebrowser;

import com.nd.android.pandareader.download.DownloadServiceConnection;

/**
 * Once the download service is bound, the browser talks to it through downloadHelper.
 */
final class FileBrowserConnection extends DownloadServiceConnection {
	final FileBrowser browser;

	FileBrowserConnection(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onBound() {
		super.onBound();
		browser.downloadHelper = getDownloader();
	}
}
