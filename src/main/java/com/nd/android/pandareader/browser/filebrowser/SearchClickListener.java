/*
 * Menu handler that closes the option menu before opening the search panel, so the menu does not
 * stay over the panel.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.view.View;

/**
 * The search item of the menu shows the search panel.
 */
final class SearchClickListener implements View.OnClickListener {
	final FileBrowser browser;

	SearchClickListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onClick(View v) {
		browser.optionMenu.hide();
		FileBrowser.showSearchPanel(browser);
	}
}
