/*
 * Carries no state. Whenever it runs, it calls hideWaiting on the activity it was built with.
 */
package com.nd.android.pandareader.shakeshare;

/**
 * Hides the waiting view 300 ms after the share-in page first shows.
 */
final class ShareInDelayRunnable implements Runnable {
	final ShakeShareActivity activity;

	ShareInDelayRunnable(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.hideWaiting();
	}
}
