/*
 * Hides the soft keyboard bound to the activity's jumpInput field when the jump dialog is
 * cancelled.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.content.DialogInterface;

import com.nd.android.pandareader.util.ReaderUtils;

/**
 * Hides the keyboard when the jump dialog is cancelled with back.
 */
final class JumpCancelListener implements DialogInterface.OnCancelListener {
	final PdfViewActivity activity;

	JumpCancelListener(PdfViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Android dismisses a cancelled dialog as well, so the dismiss listener may hide the
		// keyboard a second time.
		ReaderUtils.hideSoftKeyboard(activity.jumpInput);
	}
}
