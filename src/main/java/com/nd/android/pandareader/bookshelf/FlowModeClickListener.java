/*
 * Leaves list mode and hides the list panel if there is one. It then reads the current folder
 * again before reloading the page, so the cover pages show the folder's present contents.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.View;

/**
 * Leaves the list view of the shelf for its pages of covers.
 */
final class FlowModeClickListener implements View.OnClickListener {
	final BookShelfActivity activity;

	FlowModeClickListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		BookShelfActivity.exitListMode(activity);
		if (activity.listPanel != null) {
			activity.listPanel.setVisibility(View.GONE);
		}
		activity.loadCurrentFolder();
		activity.reloadPage();
	}
}
