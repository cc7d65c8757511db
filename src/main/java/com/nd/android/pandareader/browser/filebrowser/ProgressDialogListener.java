/*
 * Applies a picked sort order both to the stored settings and to the live browser.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.content.DialogInterface;

import com.nd.android.pandareader.setting.AppSettings;

/**
 * The order dialog: the chosen order is kept in the settings and the list is built again in it.
 */
final class ProgressDialogListener implements DialogInterface.OnClickListener {
	final FileBrowser browser;

	ProgressDialogListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The picked item's index is stored as the sort mode as it is; the settings copy outlasts
		// this screen, the field drives the current listing, and message 7030 lists the folder
		// again.
		AppSettings.getInstance().setSortMode(which);
		browser.sortMode = which;
		browser.handler.sendEmptyMessage(7030);
	}
}
