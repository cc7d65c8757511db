/*
 * Bound to the looper passed in, so the toast runs on that looper's thread. The action's message
 * is read when the message is handled, so the text must be set before 4501 is sent.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Message 4501 shows the message the dynamic action's server sent.
 */
final class DynamicMessageHandler extends Handler {
	final DynamicNdAction action;

	DynamicMessageHandler(DynamicNdAction action, Looper looper) {
		super(looper);
		this.action = action;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 4501) {
			// With no activity or no message text, a 4501 is dropped without a toast.
			if (action.getActivity() != null && action.message != null) {
				Toast.makeText(action.getActivity(), action.message, Toast.LENGTH_LONG).show();
			}
		} else {
			super.handleMessage(msg);
		}
	}
}
