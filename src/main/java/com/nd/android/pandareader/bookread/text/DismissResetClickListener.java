/*
 * Closes the dialog on a button press and clears the activity's chapterLoading flag, which
 * ChoiceConfirmListener sets to true.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

final class DismissResetClickListener implements DialogInterface.OnClickListener {
	DismissResetClickListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.activity.chapterLoading = false;
	}

	final TextViewerActivity activity;
}
