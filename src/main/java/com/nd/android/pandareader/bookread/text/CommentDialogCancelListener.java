/*
 * Dialog listener that only dismisses the dialog, whichever button called it, and leaves the
 * activity and its fields untouched.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

/**
 * Closes the leave-comment dialog and stays on the screen with the text kept.
 */
final class CommentDialogCancelListener implements DialogInterface.OnClickListener {

	final CommentActivity activity;

	CommentDialogCancelListener(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
