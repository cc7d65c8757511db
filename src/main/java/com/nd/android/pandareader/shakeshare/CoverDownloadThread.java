/*
 * Calls the adapter's loadThumbnail with type 1 on this worker thread. It then sends the result as
 * msg.obj of message 0, so the handler's thread applies it.
 */
package com.nd.android.pandareader.shakeshare;

import android.os.Handler;

/**
 * Loads one cover off the UI thread and hands it to its handler.
 */
final class CoverDownloadThread extends Thread {
	final ObtainedBookAdapter adapter;
	private final String url;
	private final Handler handler;

	CoverDownloadThread(ObtainedBookAdapter adapter, String url, Handler handler) {
		this.adapter = adapter;
		this.url = url;
		this.handler = handler;
	}

	@Override
	public final void run() {
		handler.sendMessage(handler.obtainMessage(0, adapter.loadThumbnail(url, 1)));
	}
}
