/*
 * Shows dialog 3100 through the activity's managed dialogs. The clicked view is not used, so any
 * view given this listener opens the same dialog.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.View;

/**
 * The sort button of edit mode: opens the shelf's order dialog.
 */
final class MoreClickListener implements View.OnClickListener {
	final BookShelfActivity activity;

	MoreClickListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.showDialog(3100);
	}
}
