/*
 * Reloads page slot 1 through preloadPage on a background thread under pageLock, the lock
 * AutoScrollRunnable holds while sliding pages, and does nothing if isLoading is already set.
 */
package com.nd.android.pandareader.bookread.text.textpanel;

import android.os.Handler;

/**
 * 刷新当前页的线程
 */
final class RefreshThread extends Thread{

	final TextDraw draw;
	private final Handler handler;
	private final int mode;
	
	RefreshThread(TextDraw textDraw) {
		draw = textDraw;
		mode = 1;
		handler = null;
	}
	
	@Override
	public final void run() {
		if (draw.isLoading) {
			return;
		}
		synchronized (draw.pageLock) {
			draw.isLoading = true;
			draw.preloadPage(mode);
			draw.isLoading = false;
		}
		if (handler != null)
			handler.sendEmptyMessage(1);
	}

}
