package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

/**
 * Stores the chosen list index in scrollStyleIndex, the item the dialog opens checked, which
 * ChoiceConfirmListener later reads as the auto-scroll mode.
 */
final class ChoiceSelectListener implements DialogInterface.OnClickListener {
	ChoiceSelectListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// The index is kept without any range check.
		this.activity.scrollStyleIndex = which;
	}

	final TextViewerActivity activity;
}
