/*
 * Rules an EditText with horizontal lines one line height apart, drawn before the text so the text
 * sits on top. Changing the colour or width redraws at once.
 */
package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText ruled like a note pad: a line under each row of text, down to the bottom.
 */
public class LineEditText extends EditText {

	private final Paint linePaint = new Paint();

	public LineEditText(Context context) {
		this(context, null);
	}

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(1f);
	}

	public void setLineColor(int color) {
		linePaint.setColor(color);
		invalidate();
	}

	public void setLineWidth(float width) {
		linePaint.setStrokeWidth(width);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int lineHeight = getLineHeight();
		if (lineHeight > 0) {
			// Draws at least one row per text line, and enough rows to fill the box. Height 200,
			// padding 10 and 10 and line height 30 give 180/30 = 6 rows, at y 40, 70 and so on up
			// to 190.
			int rows = Math.max(getLineCount(), (getHeight() - getPaddingTop() - getPaddingBottom()) / lineHeight);
			int left = getPaddingLeft();
			int right = getWidth() - getPaddingRight();
			for (int i = 1; i <= rows; i++) {
				float y = getPaddingTop() + i * lineHeight;
				canvas.drawLine(left, y, right, y, linePaint);
			}
		}
		super.onDraw(canvas);
	}
}
