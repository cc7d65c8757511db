/*
 * A Handler tied to one SmsDetailActivity. Only message code 1000 acts, by finishing that
 * activity, and every other code is ignored.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.os.Handler;
import android.os.Message;

/**
 * Back on the message page: once the keyboard has closed (message 1000), the page closes.
 */
final class BackKeyHandler extends Handler {
	final SmsDetailActivity activity;

	BackKeyHandler(SmsDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1000) {
			activity.finish();
		}
	}
}
