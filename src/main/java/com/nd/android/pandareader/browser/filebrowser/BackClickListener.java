/*
 * Holds its FileBrowser and calls handleBackPressed on every click, without looking at the clicked
 * view.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.view.View;

/**
 * The back button of the title bar does what the back key does.
 */
final class BackClickListener implements View.OnClickListener {
	final FileBrowser browser;

	BackClickListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onClick(View v) {
		browser.handleBackPressed();
	}
}
