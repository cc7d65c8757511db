/*
 * Hides the soft keyboard of the activity's jumpInput field whenever the jump dialog is dismissed,
 * for any reason.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.content.DialogInterface;

import com.nd.android.pandareader.util.ReaderUtils;

/**
 * Hides the keyboard once the jump dialog is gone.
 */
final class JumpDismissListener implements DialogInterface.OnDismissListener {
	final PdfViewActivity activity;

	JumpDismissListener(PdfViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Runs after the dialog has gone, so it also covers closes that do not cancel.
		ReaderUtils.hideSoftKeyboard(activity.jumpInput);
	}
}
