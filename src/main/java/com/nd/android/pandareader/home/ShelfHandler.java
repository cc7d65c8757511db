/*
 * Only code 0 does anything, and it calls the static refreshAccountTab. The base class sees every
 * message first, and all other codes stop there.
 */
package com.nd.android.pandareader.home;

import android.os.Handler;
import android.os.Message;

/**
 * Refreshes the tabs of the shell a moment after the store address, a pause or a refresh request.
 */
final class ShelfHandler extends Handler {

	final Pandareader activity;

	ShelfHandler(Pandareader activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 0) {
			Pandareader.refreshAccountTab();
		}
	}
}
