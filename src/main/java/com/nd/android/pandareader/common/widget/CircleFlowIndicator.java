/*
 * Draws one dot per page as a centred row and fills the dot at the current position. The page
 * count is read on every draw by calling getCount() on the listener object through reflection.
 */
package com.nd.android.pandareader.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Method;

/**
 * A row of dots, one per page, the current one filled. The page count comes from the flow
 * listener (its getCount()); setPosition marks the current page.
 */
public class CircleFlowIndicator extends View {

	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final float radius;

	private Object flowListener;

	private int position;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The dot radius is 3 dp; dot centres are four radii apart.
		radius = 3 * context.getResources().getDisplayMetrics().density;
		activePaint.setColor(Color.WHITE);
		inactivePaint.setColor(Color.GRAY);
	}

	/** The object that tells the page count through its getCount(). */
	public void setGetViewFlowListener(Object listener) {
		this.flowListener = listener;
		invalidate();
	}

	public void setPosition(int position) {
		this.position = position;
		invalidate();
	}

	private int count() {
		if (flowListener == null) {
			return 0;
		}
		try {
			// getDeclaredMethod searches only the listener's own class, so an inherited getCount
			// is not found. Any failure, including a non-Integer result, gives 0 and no dots.
			Method m = flowListener.getClass().getDeclaredMethod("getCount");
			m.setAccessible(true);
			return ((Integer) m.invoke(flowListener)).intValue();
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (radius * 2) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = count();
		if (count <= 0) {
			return;
		}
		float gap = radius * 4;
		// Centres the row: radius 6, 3 dots and a 300-wide view give gap 24 and left (300 - 48)/2
		// = 126, so the dots are at 126, 150 and 174.
		float left = (getWidth() - gap * (count - 1)) / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * gap, y, radius, i == position ? activePaint : inactivePaint);
		}
	}
}
