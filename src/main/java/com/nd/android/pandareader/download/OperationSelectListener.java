/*
 * Menu listener for a running download. Every choice closes the menu, and choice 0 goes on to the
 * delete dialog.
 */
package com.nd.android.pandareader.download;

import android.content.DialogInterface;

/**
 * The operations of a running download: the first one asks whether to delete it.
 */
final class OperationSelectListener implements DialogInterface.OnClickListener {
	final DownloadManager manager;

	OperationSelectListener(DownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which == 0) {
			DownloadManager.showDeleteDialog(manager);
		}
	}
}
