/*
 * Wraps an optional click action for a dialog button: the dialog is dismissed first, then the same
 * dialog and button index go to the wrapped listener.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Closes the install dialog and hands the click on to the install action.
 */
final class InstallOkListener implements DialogInterface.OnClickListener {
	private final DialogInterface.OnClickListener onOk;
	private final Context context;

	InstallOkListener(DialogInterface.OnClickListener onOk, Context context) {
		this.onOk = onOk;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// A null action is allowed, in which case the button only closes the dialog.
		if (onOk != null) {
			onOk.onClick(dialog, which);
		}
	}
}
