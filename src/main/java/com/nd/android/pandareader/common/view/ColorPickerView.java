/*
 * Draws a two-layer colour field and turns touch positions into colours. The hue gradient is
 * rebuilt on each size change, onDraw lays a transparent-to-black layer over it, and a touch is
 * mapped to an HSV value.
 */
package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks a colour: hues run left to right, from full colour at the top to black at the bottom;
 * the touched colour goes to the listener with the view's tag (an Integer, 0 when it has none).
 * DEFAULT_VALUE is the value a scheme's padding takes when its file leaves it out.
 */
public class ColorPickerView extends View {

	public static final String DEFAULT_VALUE = "0";

	private static final int[] HUES = { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF,
			0xFFFF0000 };

	private final Paint huePaint = new Paint();

	private final Paint shadePaint = new Paint();

	private OnColorPickListener listener;

	public ColorPickerView(Context context) {
		super(context);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnColorPickListener(OnColorPickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Shaders depend on the width and height, so they are built here; before the first size
		// change the paints have no shader.
		huePaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
		shadePaint.setShader(new LinearGradient(0, 0, 0, h, 0x00000000, 0xFF000000, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, 0, getWidth(), getHeight(), huePaint);
		canvas.drawRect(0, 0, getWidth(), getHeight(), shadePaint);
	}

	/** The colour drawn at x, y. */
	private int colorAt(float x, float y) {
		// Fractions are clamped to 0..1, and Math.max(1, ...) avoids dividing by a zero size. For
		// example, x=150 on a 300-wide view gives fx=0.5, hue 180 (cyan), and y=0 gives full
		// brightness.
		float fx = Math.max(0f, Math.min(1f, x / Math.max(1, getWidth())));
		float fy = Math.max(0f, Math.min(1f, y / Math.max(1, getHeight())));
		// The % 360 wraps the right edge back to hue 0, red, the last HUES stop.
		float[] hsv = { fx * 360f % 360f, 1f, 1f - fy };
		return Color.HSVToColor(hsv);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only MOVE and UP report a colour, and the size argument is always 0f.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
			if (listener != null) {
				int tag = getTag() instanceof Integer ? ((Integer) getTag()).intValue() : 0;
				listener.onColorPicked(tag, colorAt(event.getX(), event.getY()), 0f, new PointF(event.getX(), event.getY()));
			}
		}
		// Returning true, DOWN included, keeps the later MOVE and UP events coming here.
		return true;
	}
}
