/*
 * Cancel button of the missing-file question. It only dismisses the dialog and leaves the entry in
 * place.
 */
package com.nd.android.pandareader.download;

import android.content.DialogInterface;

/**
 * Closes the question about a finished download whose file is gone.
 */
final class NotExistCancelListener implements DialogInterface.OnClickListener {
	final DownloadAchieveManager manager;

	NotExistCancelListener(DownloadAchieveManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
