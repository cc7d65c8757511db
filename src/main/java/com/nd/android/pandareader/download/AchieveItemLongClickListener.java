/*
 * Opens a DownloadAchieveManager's operation dialog when a list row is long-pressed, first storing
 * the pressed row in the manager's lastSelectedIndex.
 */
package com.nd.android.pandareader.download;

import android.view.View;
import android.widget.AdapterView;

final class AchieveItemLongClickListener implements
		android.widget.AdapterView.OnItemLongClickListener {

	final DownloadAchieveManager manager;

	AchieveItemLongClickListener(DownloadAchieveManager downloadachievemanager) {
		manager = downloadachievemanager;
	}

	@Override
	public final boolean onItemLongClick(AdapterView adapterview, View view, int position,
			long id) {
		// Row 0 and a selectedMode of -1 both decline the event; returning true instead marks the
		// long press as consumed.
		if (manager.selectedMode != -1 && position != 0) {
			manager.lastSelectedIndex = position;
			DownloadAchieveManager.showOperationDialog(manager);
			return true;
		} else {
			return false;
		}
	}
}
