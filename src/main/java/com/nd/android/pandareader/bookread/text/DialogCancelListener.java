/*
 * Removes the dialog with the stored id from the activity when it is cancelled, so the next
 * showDialog call builds it afresh instead of reusing it.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	DialogCancelListener(TextViewerActivity activity,
			int dialogId) {
		this.activity = activity;
		this.dialogId = dialogId;
	}

	public final void onCancel(DialogInterface dialog) {
		this.activity.removeDialog(this.dialogId);
	}

	final TextViewerActivity activity;
	private final int dialogId;
}
