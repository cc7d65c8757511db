/*
 * Takes the chosen row index as the new sort mode, stores it in AppSettings, then reloads the
 * folder and redraws the current page in that order.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.DialogInterface;

import com.nd.android.pandareader.setting.AppSettings;

/**
 * The order dialog of the shelf: keeps the order chosen and lists the shelf again in it.
 */
final class FileDialogCallback implements DialogInterface.OnClickListener {
	final BookShelfActivity activity;
	private final int filterMode;
	private final int sortMode;

	FileDialogCallback(BookShelfActivity activity, int filterMode, int sortMode) {
		this.activity = activity;
		this.filterMode = filterMode;
		this.sortMode = sortMode;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Choosing the order already set only closes the dialog and spares a reload. Otherwise the
		// folder is read in the new order before the page is drawn from it.
		if (which != AppSettings.getInstance().getShelfSortMode()) {
			AppSettings.getInstance().setShelfSortMode(which);
			activity.loadCurrentFolder();
			activity.refreshCurrentPage();
		}
	}
}
