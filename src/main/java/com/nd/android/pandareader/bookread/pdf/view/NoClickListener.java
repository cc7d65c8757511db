/*
 * Closes the dialog on a button click and finishes the hosting activity only when it is an
 * OpenFileActivity.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.nd.android.pandareader.OpenFileActivity;

/**
 * Closes the dialog; an OpenFileActivity that was kept open for it is finished too.
 */
final class NoClickListener implements DialogInterface.OnClickListener {
	private final Context context;

	NoClickListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Any other context stays open, so the listener is safe to reuse from a normal reading
		// screen.
		if (context instanceof OpenFileActivity) {
			((Activity) context).finish();
		}
	}
}
