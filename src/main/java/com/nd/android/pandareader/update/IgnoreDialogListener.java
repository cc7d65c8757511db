/*
 * Dialog listener for an UpdateChecker whose onClick body is empty.
 */
package com.nd.android.pandareader.update;

import android.content.DialogInterface;

final class IgnoreDialogListener implements DialogInterface.OnClickListener {

	final UpdateChecker owner;

	IgnoreDialogListener(UpdateChecker owner) {
		this.owner = owner;
	}
	
	
	public final void onClick(DialogInterface dialog, int which) {
	}
}
