/*
 * Keeps three matrices. baseMatrix turns the bitmap by rotation about its centre and fits it
 * centred in the view; suppMatrix holds zoom and pan; getImageViewMatrix combines base then supp
 * for drawing. The base is rebuilt when the bitmap, rotation or view size changes, and every zoom,
 * pan or centring ends by setting the image matrix again.
 */
package com.nd.android.pandareader.bookread.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that shows its bitmap fitted to the view (base matrix), turned by quarter turns, and
 * zoomed and panned by the user (supplementary matrix).
 */
public abstract class ImageViewTouchBase extends ImageView {
	/**
	 * zoomIn multiplies the supplementary scale by 1.25 and zoomOut divides it, both clamped by
	 * zoomTo to 1 through 4.
	 */
	private static final float ZOOM_STEP = 1.25f;
	private static final float MAX_ZOOM = 4.0f;

	protected Bitmap bitmap;
	private int rotation;
	final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	/**
	 * getImageViewMatrix reuses this instance on every call, so a returned matrix changes with the
	 * next call.
	 */
	private final Matrix displayMatrix = new Matrix();
	private final float[] values = new float[9];

	/** set once the image for the current position is shown */
	boolean loaded;
	/** last touch position while dragging, -1 before the first move */
	int lastX = -1;
	int lastY = -1;

	public ImageViewTouchBase(Context context) {
		super(context);
		// The matrix scale type is needed for setImageMatrix to take effect.
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed && bitmap != null) {
			setBaseMatrix();
			setImageMatrix(getImageViewMatrix());
		}
	}

	/** Fits the (turned) bitmap into the view, centred */
	private void setBaseMatrix() {
		baseMatrix.reset();
		// With no bitmap or no size yet the base stays the identity; onLayout fits it once the
		// view is sized.
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		// Turning about the centre can move the bounds negative, so they are mapped and moved back
		// to the origin before scaling. Example: 200 by 100 turned 90 degrees gives 100 by 200 at
		// left 50, top -50.
		baseMatrix.postRotate(rotation, w / 2f, h / 2f);
		RectF rect = new RectF(0, 0, w, h);
		baseMatrix.mapRect(rect);
		baseMatrix.postTranslate(-rect.left, -rect.top);
		// Example: a turned page 100 by 200 in a view 400 by 400 gets scale min(4, 2) = 2,
		// becoming 200 by 400, moved 100 right and 0 down.
		float scale = Math.min(getWidth() / rect.width(), getHeight() / rect.height());
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate((getWidth() - rect.width() * scale) / 2f, (getHeight() - rect.height() * scale) / 2f);
	}

	public final Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	/** Shows bitmap; resetZoom drops the user's zoom and panning */
	public final void setImageBitmap(Bitmap bitmap, boolean resetZoom) {
		this.bitmap = bitmap;
		super.setImageBitmap(bitmap);
		if (resetZoom) {
			suppMatrix.reset();
		}
		setBaseMatrix();
		setImageMatrix(getImageViewMatrix());
	}

	/** Shows bitmap fitted anew; resetZoom drops the zoom, resetRotation the quarter turns */
	public final void setImageBitmapResetBase(Bitmap bitmap, boolean resetZoom, boolean resetRotation) {
		if (resetRotation) {
			rotation = 0;
		}
		setImageBitmap(bitmap, resetZoom);
	}

	/** Turns the image to quarterTurns quarters clockwise */
	public final void rotateTo(int quarterTurns) {
		// Example: -1 becomes 270 and 5 becomes 90; the double modulo keeps negative turns in 0 to
		// 3.
		rotation = ((quarterTurns % 4) + 4) % 4 * 90;
		setBaseMatrix();
		setImageMatrix(getImageViewMatrix());
	}

	/** Takes over the image, turn and zoom of other */
	public final void copyFrom(ImageViewTouchBase other) {
		this.rotation = other.rotation;
		// Turn and zoom are copied before setImageBitmap, so the base is fitted with the copied
		// turn and the zoom is kept.
		this.suppMatrix.set(other.suppMatrix);
		setImageBitmap(other.bitmap, false);
	}

	public final void clear() {
		setImageBitmapResetBase(null, true, true);
	}

	/** Lets go of the bitmap without drawing anything */
	public final void release() {
		// Unlike clear, rotation and suppMatrix are kept, so a later bitmap shown without a reset
		// keeps them.
		bitmap = null;
		setImageDrawable(null);
	}

	public final float getScale() {
		suppMatrix.getValues(values);
		// Reads only the supplementary matrix, so 1 means fitted. When MSCALE_X is 0, the scale is
		// taken from the skew entry through hypot.
		return values[Matrix.MSCALE_X] == 0 ? (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_X])
				: Math.abs(values[Matrix.MSCALE_X]);
	}

	/** Width of the image as shown now */
	public final int getScaledWidth() {
		if (bitmap == null) {
			return 0;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		return (int) rect.width();
	}

	private boolean zoomTo(float scale) {
		// Example: at scale 3.5, zoomIn asks for 4.375, clamped to 4, a factor of about 1.14; at
		// scale 4 the factor is 1 and false is returned.
		scale = Math.max(1f, Math.min(scale, MAX_ZOOM));
		float factor = scale / getScale();
		if (bitmap == null || Math.abs(factor - 1f) < 0.001f) {
			return false;
		}
		// Zooms about the view centre, then center pulls the image back so no gap opens at an
		// edge.
		suppMatrix.postScale(factor, factor, getWidth() / 2f, getHeight() / 2f);
		center(true, true);
		setImageMatrix(getImageViewMatrix());
		return true;
	}

	/** One zoom step in; false when already at the largest zoom */
	public final boolean zoomIn() {
		return zoomTo(getScale() * ZOOM_STEP);
	}

	/** One zoom step out; false when already fitted */
	public final boolean zoomOut() {
		return zoomTo(getScale() / ZOOM_STEP);
	}

	protected final void postTranslate(float dx, float dy) {
		// Changes only suppMatrix; panBy or center then sets the drawn matrix.
		suppMatrix.postTranslate(dx, dy);
	}

	public final void panBy(float dx, float dy) {
		postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Keeps the image on screen along the asked axes: a side smaller than the view is centred,
	 * a larger one may not leave a gap at either edge.
	 */
	protected final void center(boolean horizontal, boolean vertical) {
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		float dx = 0;
		float dy = 0;
		if (horizontal) {
			int width = getWidth();
			// Example: an image 300 px wide at left 50 in a view 500 px wide gets dx 100 - 50 = 50
			// and is centred; one 800 px wide at left 20 gets dx -20.
			if (rect.width() < width) {
				dx = (width - rect.width()) / 2f - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < width) {
				dx = width - rect.right;
			}
		}
		if (vertical) {
			int height = getHeight();
			if (rect.height() < height) {
				dy = (height - rect.height()) / 2f - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < height) {
				dy = height - rect.bottom;
			}
		}
		postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}
}
