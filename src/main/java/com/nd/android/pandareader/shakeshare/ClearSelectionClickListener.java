/*
 * Handles the clear button by asking the activity's file browser to drop every selected file in a
 * single call.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.View;

/**
 * Clears the selection.
 */
final class ClearSelectionClickListener implements View.OnClickListener {
	final SelectFileActivity activity;

	ClearSelectionClickListener(SelectFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.fileBrowser.clearSelection();
	}
}
