/*
 * Menu handler for sorting; the chosen order is applied by ProgressDialogListener.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.view.View;

/**
 * The sort item of the menu opens the order dialog (6020).
 */
final class SortClickListener implements View.OnClickListener {
	final FileBrowser browser;

	SortClickListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onClick(View v) {
		// The menu is hidden first, so only the dialog is left open.
		browser.optionMenu.hide();
		browser.showDialog(6020);
	}
}
