/*
 * Moves the activity's file browser up one folder on each click; the browser itself works out
 * which folder is the parent.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.View;

/**
 * The title-bar back button goes up one folder (it is hidden at the top folder).
 */
final class FolderUpClickListener implements View.OnClickListener {
	final SelectFileActivity activity;

	FolderUpClickListener(SelectFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.fileBrowser.goUp();
	}
}
