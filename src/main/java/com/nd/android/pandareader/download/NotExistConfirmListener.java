/*
 * Confirm button of the missing-file question. It dismisses this dialog, then opens the manager's
 * delete dialog.
 */
package com.nd.android.pandareader.download;

import android.content.DialogInterface;

/**
 * A finished download whose file is gone: asks whether to delete its entry, and does.
 */
final class NotExistConfirmListener implements DialogInterface.OnClickListener {
	final DownloadAchieveManager manager;

	NotExistConfirmListener(DownloadAchieveManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The question is dismissed first, so the delete dialog is not stacked over it.
		dialog.dismiss();
		DownloadAchieveManager.showDeleteDialog(manager);
	}
}
