/*
 * Builds count previous pages on a background thread: skipped if isLoading is already set,
 * otherwise it waits in 10 ms sleeps until canScroll is true, calls buildPrevPage count times,
 * invalidates, clears isLoading and sends message 0 to the handler if given.
 */
package com.nd.android.pandareader.bookread.text.textpanel;

import android.os.Handler;

/**
 * 上翻至上一页的的线程
 */
final class WaitAdvanceThread extends Thread {

	final TextDraw draw;
	private final Handler handler;
	private final int count;

	WaitAdvanceThread(TextDraw textDraw, int count, Handler handler) {
		draw = textDraw;
		this.count = count;
		this.handler = handler;
	}

	@Override
	public final void run() {
		if (draw.isLoading) {
			return;
		}
		draw.isLoading = true;
		while (!draw.canScroll){
			try {
				Thread.sleep(10l);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < count; i++){
			draw.buildPrevPage();
		}
		
		draw.postInvalidate();
		draw.isLoading = false;
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}
}
