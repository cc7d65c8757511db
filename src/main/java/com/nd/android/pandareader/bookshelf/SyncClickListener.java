/*
 * Click listener that starts the activity's sync through startSync, whatever view was clicked.
 */
package com.nd.android.pandareader.bookshelf;

import android.view.View;

/**
 * The sync button: syncs the shelf with the cloud.
 */
final class SyncClickListener implements View.OnClickListener {
	final BookShelfActivity activity;

	SyncClickListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.startSync();
	}
}
