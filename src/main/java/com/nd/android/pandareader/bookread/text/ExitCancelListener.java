/*
 * Dialog listener that dismisses the dialog for any button and leaves the activity untouched, so
 * reading goes on where it was.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

/**
 * Cancel on the leave-reader dialog: closes the dialog and stays in the book.
 */
final class ExitCancelListener implements DialogInterface.OnClickListener {

	final TextViewerActivity activity;

	ExitCancelListener(TextViewerActivity textviewer) {
		activity = textviewer;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
