/*
 * Dialog button listener that keeps its UpdateChecker; its click handler is empty, so pressing the
 * button runs no update code.
 */
package com.nd.android.pandareader.update;

import android.content.DialogInterface;

final class CancelClickListener implements
		DialogInterface.OnClickListener {
	CancelClickListener(UpdateChecker parent) {
		this.owner = parent;
	}

	final UpdateChecker owner;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
