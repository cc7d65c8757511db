/*
 * Unless a fling is active or long press is blocked, turns the stored down event into a selection
 * end point and schedules drawRunnable after 200 ms.
 */
package com.nd.android.pandareader.bookread.text.textpanel;

import java.util.TimerTask;

final class TouchPollTask extends TimerTask {
	final TextDraw draw;

	TouchPollTask(TextDraw textDraw) {
		draw = textDraw;
	}

	@Override
	public final void run() {
		if (draw.flingActive || draw.isLongPressBlocked) {
			return;
		}
		draw.endTouchX = draw.downEvent.getX();
		float eventY = draw.downEvent.getY();
		// y is clamped to marginLeft through pageHeight + marginLeft; with pageHeight 800, a y of
		// 500 is past 400, so dragDirection becomes -1.
		if (eventY < TextDraw.marginLeft) {
			eventY = TextDraw.marginLeft;
		}
		if (eventY > draw.pageHeight + TextDraw.marginLeft) {
			eventY = draw.pageHeight + TextDraw.marginLeft;
		}
		
		draw.selectEndY = eventY;
		if (draw.selectEndY > draw.pageHeight/2){
			draw.dragDirection = -1;
		}else{
			draw.dragDirection = 1;
			
		}
		draw.removeCallbacks(draw.drawRunnable);
		draw.postDelayed(draw.drawRunnable, 200);
		draw.postInvalidate();
		draw.setNoting(true);
		draw.isScrolling = true;
	}
}
