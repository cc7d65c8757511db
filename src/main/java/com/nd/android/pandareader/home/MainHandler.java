/*
 * Runs the base handler first, then passes only msg.what, never arg1, arg2 or obj, with the held
 * shell to the static handleMainMessage.
 */
package com.nd.android.pandareader.home;

import android.os.Handler;
import android.os.Message;

/**
 * Hands each message of the shell (1100 to 1104) to Pandareader.handleMainMessage.
 */
final class MainHandler extends Handler {

	final Pandareader activity;

	MainHandler(Pandareader activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		Pandareader.handleMainMessage(activity, msg.what);
	}
}
