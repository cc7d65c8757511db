/*
 * Answers the "no" of a delete question by only closing the dialog; the manager given to either
 * constructor is kept, but nothing is deleted or changed.
 */
package com.nd.android.pandareader.download;

import android.content.DialogInterface;

/**
 * Closes the delete question of a download list.
 */
final class DeleteCancelListener implements DialogInterface.OnClickListener {
	final Object manager;

	DeleteCancelListener(DownloadManager manager) {
		this.manager = manager;
	}

	DeleteCancelListener(DownloadAchieveManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
