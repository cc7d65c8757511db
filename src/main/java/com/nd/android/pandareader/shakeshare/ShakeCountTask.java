/*
 * Thread with no state of its own. start runs ShakeShareActivity.fetchShakeCount on this thread.
 */
package com.nd.android.pandareader.shakeshare;

/**
 * Fetches the shake count off the UI thread.
 */
final class ShakeCountTask extends Thread {
	final ShakeShareActivity activity;

	ShakeCountTask(ShakeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		ShakeShareActivity.fetchShakeCount(activity);
	}
}
