/*
 * Only dismisses the dialog; no reading mode or audio state is changed here.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

/**
 * Cancel on the listen-conflict dialog: closes the dialog and leaves the other audio playing.
 */
final class ReadModeCancelListener implements DialogInterface.OnClickListener {

	final TextViewerActivity activity;

	ReadModeCancelListener(TextViewerActivity textviewer) {
		activity = textviewer;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
