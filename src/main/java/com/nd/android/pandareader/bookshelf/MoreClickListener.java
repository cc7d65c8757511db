package com.nd.android.pandareader.bookshelf;

import android.view.View;

/**
 * The more button: opens the shelf's menu.
 */
final class MoreClickListener implements View.OnClickListener {
	final BookShelfActivity activity;

	MoreClickListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.openOptionsMenu();
	}
}
