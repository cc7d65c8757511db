/*
 * Runnable that calls hideToolbar on its viewer each time it runs.
 */
package com.nd.android.pandareader.bookread.picture;

final class ToolbarHideTask implements Runnable {
	final ViewImage activity;

	ToolbarHideTask(ViewImage activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.hideToolbar();
	}
}
