package com.nd.android.pandareader.bookshelf;

import android.view.View;

/**
 * The edit button: opens the shelf's edit mode, or leaves it.
 */
final class EditClickListener implements View.OnClickListener {
	final BookShelfActivity activity;

	EditClickListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (activity.editMode) {
			activity.exitEditMode();
		} else {
			BookShelfActivity.enterEditMode(activity);
		}
	}
}
