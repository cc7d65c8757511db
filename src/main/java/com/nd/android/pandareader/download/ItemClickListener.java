/*
 * Handles taps in the finished-download list, which shows either the categories or the files of
 * one category. A file row records its position, then opens the file or shows the missing-file
 * dialog. A category row switches the list to an AchieveAdapter for that category.
 */
package com.nd.android.pandareader.download;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * A tap in the list of finished downloads: a category row opens its list, a file row opens the
 * file, or asks about it when it is gone.
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {
	/** The download type of each category row, as the page's clear menu uses them. */
	private static final int[] CATEGORIES = { 5, 10, 7, 9, 12, 0 };

	final DownloadAchieveManager manager;

	ItemClickListener(DownloadAchieveManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof File) {
			File file = (File) item;
			// The row is recorded before the file is opened or the dialog is shown, so later
			// dialogs know which entry they act on.
			manager.lastSelectedIndex = position;
			if (file.exists()) {
				DownloadAchieveManager.openFile(manager, file);
			} else {
				DownloadAchieveManager.showFileNotExistDialog(manager);
			}
		} else if (manager.selectedMode == -1 && position < CATEGORIES.length) {
			manager.selectedMode = position;
			manager.magazineCategory = CATEGORIES[position];
			manager.listView.setAdapter(new AchieveAdapter(manager));
			// onResume is called by hand so the new adapter gets loaded at once.
			manager.onResume();
		}
	}
}
