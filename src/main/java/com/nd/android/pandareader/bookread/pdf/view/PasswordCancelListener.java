/*
 * Handles the cancel button of the PDF password dialog by closing the dialog and then the reader
 * activity, since no page can be opened without the password.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.content.DialogInterface;

/**
 * Without the password the document cannot be shown, so the reader closes.
 */
final class PasswordCancelListener implements DialogInterface.OnClickListener {
	final PdfViewActivity activity;

	PasswordCancelListener(PdfViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed first, before the activity that shows it goes away.
		dialog.dismiss();
		activity.finish();
	}
}
