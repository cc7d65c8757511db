package com.nd.android.pandareader.shakeshare;

import android.view.View;

/**
 * Clears the selection.
 */
final class CancelClickListener2 implements View.OnClickListener {
	final SelectFileActivity activity;

	CancelClickListener2(SelectFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.fileBrowser.clearSelection();
	}
}
