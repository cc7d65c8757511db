/*
 * One listener serves both states. The branch reads editMode at click time, so the button needs no
 * new listener when the mode changes.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.View;

/**
 * The button at the top left: the menu button (it opens the shell's side menu), in edit mode the
 * done button (it leaves edit mode).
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
			activity.refreshParentGroup();
		}
	}
}
