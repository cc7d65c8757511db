/*
 * Removes the dialog with the stored id from the activity on any dismissal, so the next showDialog
 * call builds it afresh through onCreateDialog.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
	DialogDismissListener(TextViewerActivity activity,
			int dialogId) {
		this.activity = activity;
		this.dialogId = dialogId;
	}

	public final void onDismiss(DialogInterface dialog) {
		this.activity.removeDialog(this.dialogId);
	}

	final TextViewerActivity activity;
	private final int dialogId;
}
