/*
 * Calls the adapter's loadThumbnail with the given url and type on this worker thread. It then
 * sends the result as msg.obj of message 0, so the handler applies it on its own thread.
 */
package com.nd.android.pandareader.shakeshare;

import android.os.Handler;

/**
 * Loads one image (0 avatar, otherwise cover) off the UI thread and hands it to its handler.
 */
final class ImageLoadThread extends Thread {
	final ShareListAdapter adapter;
	private final String url;
	private final int type;
	private final Handler handler;

	ImageLoadThread(ShareListAdapter adapter, String url, int type, Handler handler) {
		this.adapter = adapter;
		this.url = url;
		this.type = type;
		this.handler = handler;
	}

	@Override
	public final void run() {
		handler.sendMessage(handler.obtainMessage(0, adapter.loadThumbnail(url, type)));
	}
}
