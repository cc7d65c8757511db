/*
 * Enters edit mode only when the activity is not already in it; returning true consumes the press,
 * so no click follows it.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.View;

/**
 * A long press on a book opens the shelf's edit mode.
 */
final class CoverLongClickListener implements View.OnLongClickListener {
	final BookShelfActivity activity;

	CoverLongClickListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onLongClick(View view) {
		if (!activity.editMode) {
			BookShelfActivity.enterEditMode(activity);
		}
		return true;
	}
}
