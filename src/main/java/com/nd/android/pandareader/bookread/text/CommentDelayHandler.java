/*
 * Handler that closes the comment activity on code 2 and passes every other code to the base
 * Handler, which does nothing with it.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * Finishes the comment screen on message 2, which is sent with a delay once the keyboard is
 * hidden.
 */
final class CommentDelayHandler extends Handler {

	final CommentActivity activity;

	CommentDelayHandler(CommentActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			activity.finish();
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
