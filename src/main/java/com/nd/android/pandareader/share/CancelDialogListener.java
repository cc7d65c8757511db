/*
 * Dismisses the dialog before finishing the activity behind it. The which argument is ignored, so
 * the listener fits any button.
 */
package com.nd.android.pandareader.share;

import android.content.DialogInterface;

/**
 * Cancel button of the share menu: closes the menu and its transparent activity.
 */
final class CancelDialogListener implements DialogInterface.OnClickListener {
	final ShareMenuActivity activity;

	CancelDialogListener(ShareMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
