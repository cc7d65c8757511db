/*
 * Click listener that ends the running sync through the activity's stopSync, for any click.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.View;

/**
 * Stops the running sync.
 */
final class SyncExitClickListener implements View.OnClickListener {
	final BookShelfActivity activity;

	SyncExitClickListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.stopSync();
	}
}
