/*
 * Calls the activity's loadCoverBitmap on this worker thread so the UI thread never waits for it.
 * It then sends the result as msg.obj of message 0 to the handler.
 */
package com.nd.android.pandareader.shakeshare;

import android.os.Handler;

/**
 * Loads one cover off the UI thread and hands it to its handler.
 */
final class CoverLoadThread extends Thread {
	final ShakeShareActivity activity;
	private final String url;
	private final Handler handler;

	CoverLoadThread(ShakeShareActivity activity, String url, Handler handler) {
		this.activity = activity;
		this.url = url;
		this.handler = handler;
	}

	@Override
	public final void run() {
		handler.sendMessage(handler.obtainMessage(0, activity.loadCoverBitmap(url)));
	}
}
