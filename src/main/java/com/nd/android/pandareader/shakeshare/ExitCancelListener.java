/*
 * Negative button of the exit question: it only dismisses the dialog, so the screen stays open and
 * carries on.
 */
package com.nd.android.pandareader.shakeshare;

import android.content.DialogInterface;

/**
 * Stays on the screen.
 */
final class ExitCancelListener implements DialogInterface.OnClickListener {
	final ShakeShareActivity activity;

	ExitCancelListener(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
