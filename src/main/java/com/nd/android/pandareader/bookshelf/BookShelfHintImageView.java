/*
 * An image view that draws a white number badge centred over its image whenever the hint count is
 * positive.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nd.android.pandareader.util.ReaderUtils;

public class BookShelfHintImageView extends ImageView {

	private int hintCount = 0;

	public BookShelfHintImageView(final Context context) {
		super(context);
	}

	public BookShelfHintImageView(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public BookShelfHintImageView(final Context context, final AttributeSet attributeSet, final int defStyle) {
		super(context, attributeSet, defStyle);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (hintCount > 0) {
			final Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(Color.WHITE);

			p.setTextSize(ReaderUtils.dpToPx(13));

			String text = String.valueOf(hintCount);
			// Counts above 99 are capped to "99+" so the text fits the badge.
			if (hintCount > 99) {
				text = "99+";
			}

			final float width = p.measureText(text);
			// Centres horizontally by the measured text width, nudged by a third of a dp; the
			// baseline goes half a text height below the middle, raised by 1.5dp, to centre the
			// digits vertically.
			canvas.drawText(text, ((getWidth() - width) / 2) + ReaderUtils.dpToPx(0.333F), (getHeight() / 2) + (p.getTextSize() / 2) - ReaderUtils.dpToPx(1.5F), p);
		}
	}

	/**
	 * Does not invalidate, so the new count shows only after the caller triggers a redraw.
	 */
	public void setHintCount(final int cnt) {
		this.hintCount = cnt;
	}

}
