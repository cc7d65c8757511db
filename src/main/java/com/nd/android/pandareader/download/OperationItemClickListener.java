/*
 * Menu listener for a finished download. Every choice closes the menu, and choice 0 goes on to the
 * delete dialog.
 */
package com.nd.android.pandareader.download;

import android.content.DialogInterface;

/**
 * The operations of a finished download: the first one asks whether to delete it.
 */
final class OperationItemClickListener implements DialogInterface.OnClickListener {
	final DownloadAchieveManager manager;

	OperationItemClickListener(DownloadAchieveManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which == 0) {
			DownloadAchieveManager.showDeleteDialog(manager);
		}
	}
}
