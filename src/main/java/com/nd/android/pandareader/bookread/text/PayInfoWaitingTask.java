/*
 * Loads the payment info for the activity's bookId, then hands showPayPanel to the UI thread.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.payment.PaymentCache;

/**
 * Runs behind the waiting dialog: loads the book's payment info into the cache, then shows the pay
 * panel on the UI thread.
 */
final class PayInfoWaitingTask implements Runnable {

	final TextViewerActivity activity;

	PayInfoWaitingTask(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		PaymentCache.load(activity.bookId);
		// The panel is shown only after the load returns, and through runOnUiThread, since views
		// may only be touched on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.showPayPanel();
			}
		});
	}
}
