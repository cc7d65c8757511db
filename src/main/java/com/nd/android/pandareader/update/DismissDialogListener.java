/*
 * Holds its UpdateChecker; a click reaching onClick changes no state.
 */
package com.nd.android.pandareader.update;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

	final UpdateChecker owner;
	
	DismissDialogListener(UpdateChecker owner) {
		this.owner = owner;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
	}
}
