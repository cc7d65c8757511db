/*
 * Carries a touch fling on the TextDraw view: fling starts draw.scroller and posts this runnable,
 * and each run turns the change in the scroller's y into a scroll of the view, reposting every 50
 * ms until the y stops changing or scrollPage takes over; on stopping it prefetches pages in the
 * fling direction and sends message 1 to uiHandler.
 */
package com.nd.android.pandareader.bookread.text.textpanel;

/**
 * 惯性滚动的任务
 */
final class FlingRunnable implements Runnable {
	final  TextDraw draw;
	int direction;
	private boolean started;
	private int lastOffset;
	
	private FlingRunnable(TextDraw mTextDraw) {
		draw = mTextDraw;
		started = true;
	}
	
	public final void fling(int initiative) {
		if (initiative == 0) {
			return;
		}
		direction = (initiative > 0) ? 1 : -1;
		draw.removeCallbacks(this);
		// Negative velocity starts at Integer.MAX_VALUE and positive at 0, so y stays inside the 0
		// to Integer.MAX_VALUE range passed as bounds.
		int i = initiative < 0 ? Integer.MAX_VALUE : 0;
		lastOffset = i;
		draw.scroller.fling(0, i, 0, initiative, 0, 0, 0, Integer.MAX_VALUE);
		draw.post(this);
		started = true;
	}

	public final void run() {		
		if (!draw.isAtPageEdge) {
			return;
		}
		draw.scroller.computeScrollOffset();
		int currentY = draw.scroller.getCurrY();
		if ((currentY == 0 || lastOffset == currentY) && started) {
			started = false;
			if (currentY == 0)
				currentY = 1;
			else
				currentY--;
		}
		started = false;
		int delta = lastOffset - currentY;
		if (delta != 0) {
			boolean scrollResult = draw.scrollPage(-delta,false);	
			if (!scrollResult) {
				draw.scrollByDelta(-delta);
				lastOffset = currentY;
				draw.postDelayed(this, 50l); 
			}
			return;
		}
		else 
		{
			if (direction == 1) {
				if (draw.scrollOffset < -draw.sumPageHeights(2)) {
					draw.openAsync(draw.uiHandler);
				}
			} else if (direction == -1) {
				if (draw.scrollOffset > -draw.sumPageHeights(2)) {	
					draw.jumpAsync(2,draw.uiHandler);
				}
			}
			draw.canScroll = false;
			draw.resetScroll();
			draw.uiHandler.sendEmptyMessage(1);
		}
	}

	FlingRunnable(TextDraw textDraw, byte byte0) {
		this(textDraw);
	}	
}
