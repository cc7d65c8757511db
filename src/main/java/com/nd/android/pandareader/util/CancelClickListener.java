/*
 * A dialog button listener that dismisses the dialog whichever button was pressed.
 */
package com.nd.android.pandareader.util;

import android.content.DialogInterface;

/**
 * Closes the dialog.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
