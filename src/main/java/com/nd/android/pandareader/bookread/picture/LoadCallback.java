/*
 * Run by ViewImage once its strip is laid out; it sets ready before calling goToPage with the
 * stored position.
 */
package com.nd.android.pandareader.bookread.picture;

/**
 * Once the image strip is laid out, the viewer is ready and shows the current position.
 */
final class LoadCallback implements Runnable {
	final ViewImage activity;

	LoadCallback(ViewImage activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.ready = true;
		activity.goToPage(activity.currentPosition);
	}
}
