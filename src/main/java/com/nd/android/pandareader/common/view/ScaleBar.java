/*
 * Spaces the gears evenly across the width, each at the centre of an equal slot, with a dot per
 * gear (the selected dot larger) and its label below. When a tap is released, the nearest gear is
 * selected. setGears and setSelected only redraw; only a touch tells the listener.
 */
package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal scale of gears (labelled values): a line with a mark per gear and its label
 * beneath. A tap selects the nearest gear and tells the listener.
 */
public class ScaleBar extends View {

	/** The empty drawable state, for drawables drawn unpressed. */
	public static final int[] EMPTY_STATE_SET = View.EMPTY_STATE_SET;

	private LabeledValue[] gears = new LabeledValue[0];

	private int selectedIndex = -1;

	private ScaleBarListener listener;

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ScaleBar(Context context) {
		this(context, null);
	}

	public ScaleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(2 * density);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(12 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setGears(LabeledValue... gears) {
		this.gears = gears != null ? gears : new LabeledValue[0];
		// A selection that still fits the new gears is kept; an index past the end falls back to
		// -1, meaning none selected.
		if (selectedIndex >= this.gears.length) {
			selectedIndex = -1;
		}
		invalidate();
	}

	/** Marks the gear at index as selected, without telling the listener. */
	public void setSelected(int index) {
		selectedIndex = index;
		invalidate();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setOnScaleGearChangeListener(ScaleBarListener listener) {
		this.listener = listener;
	}

	private float gearX(int index) {
		// Width 300, no padding and 3 gears give an inset of 300/6 = 50, so the gears sit at 50,
		// 150 and 250. With one gear, or none, the single position is the middle.
		int left = getPaddingLeft() + getWidth() / (2 * Math.max(gears.length, 1));
		int right = getWidth() - getPaddingRight() - getWidth() / (2 * Math.max(gears.length, 1));
		if (gears.length <= 1) {
			return (left + right) / 2f;
		}
		return left + (right - left) * index / (float) (gears.length - 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The line sits one text size down and labels 1.8 text sizes below it, so three text sizes
		// plus padding hold both.
		int height = (int) (textPaint.getTextSize() * 3) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (gears.length == 0) {
			return;
		}
		float lineY = getPaddingTop() + textPaint.getTextSize();
		canvas.drawLine(gearX(0), lineY, gearX(gears.length - 1), lineY, linePaint);
		float mark = textPaint.getTextSize() / 3;
		for (int i = 0; i < gears.length; i++) {
			float x = gearX(i);
			canvas.drawCircle(x, lineY, i == selectedIndex ? mark * 1.6f : mark, linePaint);
			if (gears[i] != null && gears[i].label != null) {
				canvas.drawText(gears[i].label, x, lineY + textPaint.getTextSize() * 1.8f, textPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || gears.length == 0) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int nearest = 0;
			for (int i = 1; i < gears.length; i++) {
				// The strict less-than keeps the lower index when a tap falls exactly between two
				// gears.
				if (Math.abs(gearX(i) - event.getX()) < Math.abs(gearX(nearest) - event.getX())) {
					nearest = i;
				}
			}
			// Tapping the gear already selected tells the listener nothing.
			if (nearest != selectedIndex) {
				setSelected(nearest);
				if (listener != null) {
					listener.onItemSelected(this, gears[nearest]);
					listener.onIndexSelected(nearest);
				}
			}
		}
		// Returning true claims the gesture at DOWN, so the UP that picks the gear arrives here.
		return true;
	}
}
