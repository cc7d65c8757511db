/*
 * Title-bar click handler that toggles the browser's option menu.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.view.View;

/**
 * The menu button of the title bar shows or hides the option menu.
 */
final class MenuButtonListener implements View.OnClickListener {
	final FileBrowser browser;

	MenuButtonListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onClick(View v) {
		// optionMenu is used without a null check, so it must exist before this button can be
		// clicked.
		if (browser.optionMenu.isShowing()) {
			browser.optionMenu.hide();
		} else {
			browser.optionMenu.show(browser);
		}
	}
}
