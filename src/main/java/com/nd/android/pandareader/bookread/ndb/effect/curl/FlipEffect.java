/*
 * Draws a page turn in layers each frame: the under bitmap stays fixed, the over bitmap is shifted
 * sideways by the progress, and a 12-pixel translucent strip sits at its right edge. prepare picks
 * the bitmaps and the page area from the buffer, and draw advances position until it reaches the
 * page width.
 */
package com.nd.android.pandareader.bookread.ndb.effect.curl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.nd.android.pandareader.bookread.ndb.effect.BaseEffect;
import com.nd.android.pandareader.bookread.ndb.effect.EffectBuffer;

/**
 * Turns the page like a leaf: going forward (2000) the current page moves off to the left over
 * the next one, going back (2001) the previous page comes in from the left; a shadow runs along
 * the moving edge.
 */
public final class FlipEffect extends BaseEffect {
	private Bitmap under;
	private Bitmap over;
	private int height;
	private int offsetY;
	private float position;
	private int edge;
	private final Paint paint = new Paint();
	private final Paint shadow = new Paint();

	@Override
	public final boolean prepare(EffectBuffer buffer) {
		width = buffer.getScreenWidth();
		duration = buffer.getScreenHeight();
		// duration picks the bitmaps. 2000 puts the next bitmap over the back one, 2001 puts the
		// current one over the next, and any other value makes prepare fail.
		if (duration == 2000) {
			over = buffer.getNextBitmap();
			under = buffer.getBackBitmap();
		} else if (duration == 2001) {
			over = buffer.getCurrentBitmap();
			under = buffer.getNextBitmap();
		} else {
			return false;
		}
		edge = (int) buffer.getRightEdge();
		offsetY = buffer.getOffsetY();
		// The height leaves out the top offset and the bottom inset, so the drawn band runs from
		// offsetY to offsetY + height.
		height = (int) (buffer.getBottomEdge() - offsetY - buffer.getBottomInset());
		position = 0;
		shadow.setColor(Color.argb(96, 0, 0, 0));
		return over != null && under != null;
	}

	@Override
	protected final float getDistance() {
		return 40.0f;
	}

	@Override
	public final boolean handleTouch(MotionEvent event) {
		return false;
	}

	@Override
	public final boolean draw(Canvas canvas) {
		// position is clamped to edge so the last frame lands exactly on it. With edge 480 and
		// position 120, the leaf's left is -120 going forward and 120 - 480 = -360 going back.
		// Going forward, the shadow then spans 360 to 372.
		position = Math.min(position + computeStep(), edge);
		// Forward the leaf leaves, so its left edge goes from 0 to -edge; back it arrives.
		int left = duration == 2000 ? (int) -position : (int) (position - edge);
		Rect page = new Rect(0, 0, edge, height);
		Rect dest = new Rect(0, offsetY, edge, offsetY + height);
		canvas.drawBitmap(under, page, dest, paint);
		dest.offset(left, 0);
		canvas.drawBitmap(over, page, dest, paint);
		canvas.drawRect(dest.right, offsetY, dest.right + 12, offsetY + height, shadow);
		return position >= edge;
	}
}
