/*
 * Builds two following pages on a background thread: it returns at once if isLoading is already
 * set, otherwise it marks it, sleeps in 10 ms slices until canScroll is true, calls buildNextPage
 * twice, clears isLoading, invalidates the view and sends message 1 to the handler if one was
 * given.
 */
package com.nd.android.pandareader.bookread.text.textpanel;

import android.os.Handler;

/**
 * 依赖于{@link TextDraw}的线程
 */
final class DrawWaitThread extends Thread {
	final TextDraw draw;
	private final Handler handler;
	private final int loopCount = 2;

	DrawWaitThread(TextDraw textDraw, Handler handler) {
		draw = textDraw;
		this.handler = handler;
	}

	@Override
	public final void run() {
		if (draw.isLoading) {
			return;
		}
		draw.isLoading = true;

		while (!draw.canScroll) {
			try {
				Thread.sleep(10l);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
		for (int i = 0; i < loopCount; i++) {
			draw.buildNextPage();
			draw.atFirstPage = false;
		}
		draw.isLoading = false;
		draw.postInvalidate();
		if (handler != null) {
			handler.sendEmptyMessage(1);
		}
		
	}
}
