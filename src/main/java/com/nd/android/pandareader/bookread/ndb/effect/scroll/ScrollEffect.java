/*
 * Draws the two prepared bitmaps as one vertical strip, clipped to the page band, and slides the
 * strip by position each frame. prepare chooses the bitmaps and the starting position; draw moves
 * position toward the far end and reports done on reaching it.
 */
package com.nd.android.pandareader.bookread.ndb.effect.scroll;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.nd.android.pandareader.bookread.ndb.effect.BaseEffect;
import com.nd.android.pandareader.bookread.ndb.effect.EffectBuffer;

/**
 * Scrolls the pages vertically: going forward (2000) the next page pushes the current one up,
 * going back (2001) the previous page pushes it down.
 */
public final class ScrollEffect extends BaseEffect {
	private Bitmap first;
	private Bitmap second;
	private int height;
	private int offsetY;
	private int right;
	private float position;
	private final Paint paint = new Paint();

	@Override
	public final boolean prepare(EffectBuffer buffer) {
		width = buffer.getScreenWidth();
		duration = buffer.getScreenHeight();
		// 2000 puts the next bitmap first and the back bitmap second. 2001 puts the current one
		// first and the next second. Any other value fails.
		if (duration == 2000) {
			first = buffer.getNextBitmap();
			second = buffer.getBackBitmap();
		} else if (duration == 2001) {
			first = buffer.getCurrentBitmap();
			second = buffer.getNextBitmap();
		} else {
			return false;
		}
		right = (int) buffer.getRightEdge();
		offsetY = buffer.getOffsetY();
		height = (int) (buffer.getBottomEdge() - offsetY - buffer.getBottomInset());
		// Forward starts at 0, where first fills the band; back starts at height, where second
		// fills it.
		position = duration == 2000 ? 0 : height;
		return first != null && second != null;
	}

	@Override
	protected final float getDistance() {
		return 60.0f;
	}

	@Override
	public final boolean handleTouch(MotionEvent event) {
		return false;
	}

	@Override
	public final boolean draw(Canvas canvas) {
		float step = computeStep();
		boolean done;
		if (duration == 2000) {
			// Both branches clamp, so the strip never overshoots. With height 800 and a step of
			// 60, forward goes 0, 60, and so on up to 780, then 800 and done.
			position = Math.min(position + step, height);
			done = position >= height;
		} else {
			position = Math.max(position - step, 0);
			done = position <= 0;
		}
		// The pair of pages is shown as one strip, first above second, shifted up by position.
		int shift = (int) position;
		Rect page = new Rect(0, 0, right, height);
		// save and restore bracket the clip, so it does not limit whatever the canvas draws next.
		canvas.save();
		canvas.clipRect(0, offsetY, right, offsetY + height);
		canvas.drawBitmap(first, page, new Rect(0, offsetY - shift, right, offsetY - shift + height), paint);
		canvas.drawBitmap(second, page, new Rect(0, offsetY - shift + height, right, offsetY - shift + 2 * height), paint);
		canvas.restore();
		return done;
	}
}
