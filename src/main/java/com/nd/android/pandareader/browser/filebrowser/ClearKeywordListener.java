/*
 * On any click calls resetSearch on the FileBrowser given at construction; the clicked view is not
 * looked at.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.view.View;

/**
 * Empties the search box.
 */
final class ClearKeywordListener implements View.OnClickListener {
	final FileBrowser browser;

	ClearKeywordListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onClick(View v) {
		browser.resetSearch();
	}
}
