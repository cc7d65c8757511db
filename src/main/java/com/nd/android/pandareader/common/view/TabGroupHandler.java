/*
 * Ignores every field of the message it receives and asks TabGroup to put the thumb back under the
 * selected tab, running on the handler's thread.
 */
package com.nd.android.pandareader.common.view;

import android.os.Handler;
import android.os.Message;

/**
 * Puts a TabGroup's thumb back under the selected tab when a message arrives, after layout.
 */
final class TabGroupHandler extends Handler {

	final TabGroup group;

	TabGroupHandler(TabGroup group) {
		this.group = group;
	}

	@Override
	public final void handleMessage(Message msg) {
		TabGroup.resetThumbPosition(group);
	}
}
