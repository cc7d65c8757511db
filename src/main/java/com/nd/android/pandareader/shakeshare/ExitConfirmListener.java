/*
 * Positive button of the exit question: the dialog is dismissed before finish, so no dialog window
 * stays attached to a finishing activity.
 */
package com.nd.android.pandareader.shakeshare;

import android.content.DialogInterface;

/**
 * Leaves the screen although files are still uploading (onDestroy cancels them).
 */
final class ExitConfirmListener implements DialogInterface.OnClickListener {
	final ShakeShareActivity activity;

	ExitConfirmListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
