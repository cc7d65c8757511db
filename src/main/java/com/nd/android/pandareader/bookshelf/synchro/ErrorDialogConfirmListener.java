/*
 * Dialog listener that dismisses the dialog whichever button was pressed; it keeps the
 * ShowErrorDialogTask it was made with.
 */
package com.nd.android.pandareader.bookshelf.synchro;

import android.content.DialogInterface;

/**
 * Closes the sync error dialog.
 */
final class ErrorDialogConfirmListener implements DialogInterface.OnClickListener {
	final ShowErrorDialogTask task;

	ErrorDialogConfirmListener(ShowErrorDialogTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
