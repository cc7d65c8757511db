/*
 * A main-thread Handler whose only action is to remove its queued messages with what 0 once
 * Wait.enabled is false; while that flag is set, each message is received and ignored.
 */
package com.nd.android.pandareader.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the waiting screen's ticks on the main thread; a tick after the screen was disabled
 * ends the wait.
 */
final class WaitHandler extends Handler {

	WaitHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public final void handleMessage(Message msg) {
		if (!Wait.enabled) {
			removeMessages(0);
		}
	}
}
