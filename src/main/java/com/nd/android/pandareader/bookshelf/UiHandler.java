/*
 * Handler that redraws the shelf's current page for every message, whatever its what or payload.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Redraws the page shown.
 */
final class UiHandler extends Handler {
	final BookShelfActivity activity;

	UiHandler(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		activity.refreshCurrentPage();
	}
}
