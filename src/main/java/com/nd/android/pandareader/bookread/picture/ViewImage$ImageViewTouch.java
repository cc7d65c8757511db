/*
 * Image view that turns touch and D-pad input into page changes and panning for the owning
 * ViewImage activity. A touch that moves into the 60-pixel band at the left or right edge lights
 * the matching prev/next button, and lifting the finger still inside that band pages by one; moves
 * in the middle drag the bitmap instead. D-pad left/right pan by 7 pixels and page only when the
 * image is not zoomed in or its edge has already come into view. Both paths leave any slide show
 * and call the activity's goToPage under a lock on the activity.
 */
package com.nd.android.pandareader.bookread.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class ViewImage$ImageViewTouch extends ImageViewTouchBase {
	/**
	 * Touch states: none, a gesture that began in the left edge band, one that began in the right
	 * band, or a drag in the middle.
	 */
	private final static int modeNone = 0;
	private final static int modeLeft = 1;
	private final static int modeRight = 2;
	private final static int modeDrag = 3;
	/**
	 * Width in pixels of the band at each side of the view where a touch counts as a page-turn
	 * gesture.
	 */
	private final static int edgeZone = 60;
	private ViewImage activity;
	private int touchState = modeNone;

	public ViewImage$ImageViewTouch(Context context, AttributeSet set) {
		super(context, set);
		// The cast requires the view to be created with a ViewImage as its context; any other
		// context throws ClassCastException.
		activity = (ViewImage) context;
	}

	public ViewImage$ImageViewTouch(Context context) {
		super(context);
		activity = (ViewImage) context;
	}

	/**
	 * Maps the image's corner through the current view matrix and reports whether its left edge
	 * (left true) or right edge sits more than slop pixels inside the view. For the right edge the
	 * bitmap width is used, or the view width when no bitmap is set. Example: slop 40, view 480
	 * wide, right edge mapped to 430: 430 + 40 < 480, so true.
	 */
	private boolean isAtEdge(boolean left, int slop) {
		Bitmap b = bitmap;
		Matrix m = getImageViewMatrix();
		float[] f = new float[] { 0, 0 };
		if (left) {
			m.mapPoints(f);
			return f[0] > slop;
		} else {
			f[0] = b != null ? b.getWidth() : this.getWidth();
			m.mapPoints(f);
			return f[0] + slop < this.getWidth();
		}
	}

	/**
	 * Consumes every event. Down resets the state, move classifies the gesture by the first band
	 * it enters and keeps that class, and up pages only if the finger is still in the band where
	 * the gesture started.
	 */
	public final boolean handleTouch(MotionEvent m) {
		int width = getWidth();
		ViewImage viewer = activity;
		int x = (int) m.getX();
		int y = (int) m.getY();

		switch (m.getAction()) {
		case MotionEvent.ACTION_DOWN:
			viewer.exitSlideShow();
			viewer.updateButtons();
			lastX = x;
			lastY = y;
			touchState = modeNone;
			break;

		case MotionEvent.ACTION_UP: {
			int index = -1;
			// Example: width 480, a gesture that began in the right band and ends at x 450 (> 420)
			// takes the next index; ending at x 400 pages nothing.
			if (touchState == modeLeft && x < edgeZone) {
				index = viewer.currentPosition - 1;
			} else if (touchState == modeRight && x > width - edgeZone) {
				index = viewer.currentPosition + 1;
			}
			// Keeps paging inside the image list; an index of -1 also lands here and does nothing.
			if (index >= 0 && index < viewer.imageList.getCount()) {
				synchronized (viewer) {
					viewer.exitSlideShow();
					viewer.goToPage(index);
				}
			}
			viewer.scheduleZoomHide();
		}
			// falls through to reset the pressed state
		case MotionEvent.ACTION_CANCEL:
			viewer.prevButton.setPressed(false);
			viewer.nextButton.setPressed(false);
			touchState = modeNone;
			break;
		case MotionEvent.ACTION_MOVE:
			if (x < edgeZone) {
				// A gesture keeps the first band it entered, so a drag or right-band gesture that
				// slides into the left band lights no button.
				if (touchState == modeNone) {
					touchState = modeLeft;
				}
				if (touchState == modeLeft) {
					viewer.prevButton.setPressed(true);
					viewer.nextButton.setPressed(false);
				}
				lastX = x;
				lastY = y;
			} else if (x > width - edgeZone) {
				if (touchState == modeNone) {
					touchState = modeRight;
				}
				if (touchState == modeRight) {
					viewer.prevButton.setPressed(false);
					viewer.nextButton.setPressed(true);
				}
				lastX = x;
				lastY = y;
			} else {
				// Once the finger leaves the edge bands the gesture stays a drag, so returning to
				// a band cannot turn the page on release.
				touchState = modeDrag;
				viewer.prevButton.setPressed(false);
				viewer.nextButton.setPressed(false);
				int dx = 0;
				int dy = width;
				// A lastX of -1 means no earlier point was recorded, as exitSlideShow sets it, so
				// this move only records a baseline and dx stays 0, leaving the image
				// untranslated.
				if (lastX == -1) {
					lastX = x;
					lastY = y;
				} else {
					dx = x - lastX;
					dy = y - lastY;
					lastX = x;
					lastY = y;
				}
				if (bitmap != null) {
					// The image moves only when the horizontal delta is nonzero; the vertical
					// delta is applied along with it.
					if (dx != 0) {
						float dxr = dx;
						float dyr = dy;
						super.postTranslate(dxr, dyr);
						if (dxr != 0 || dyr != 0) {
							viewer.updateButtons();
						}
						center(true, false);
						center(true, false);
					}
					// Pushes the view matrix to the view even when no translation was made.
					setImageMatrix(getImageViewMatrix());
				}
			}
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * Left and right pan by 7 pixels, then page if the zoom is at most 1 or the edge is already in
	 * view. Otherwise index becomes -2, a marker that the key was used only for panning, so no
	 * page change and no second centering follow.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int index = activity.currentPosition;

		switch (keyCode) {

		case KeyEvent.KEYCODE_DPAD_LEFT:
			panBy(7.0F, 0.0F);
			float zoom = getScale();
			// On the first image slop drops to 0, so any gap at the left edge counts; on other
			// images the edge must sit 40 pixels inside the view before paging.
			int slop = 40;
			if (index == 0) {
				slop = 0;
			}
			if (zoom <= 1 || isAtEdge(true, slop)) {
				index = activity.currentPosition - 1;
			} else {
				center(false, true);
				index = -2;
			}
			// An out-of-range index, such as -1 on the first image, recenters instead of paging.
			boolean done = index >= 0 && index < activity.imageList.getCount();
			if (done) {
				synchronized (activity) {
					activity.exitSlideShow();
					activity.goToPage(index);
				}
			} else if (index != -2) {
				center(true, false);
			}
			return true;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			panBy(-7.0F, 0.0F);
			zoom = getScale();
			slop = 40;
			// Mirrors the left case: slop is 0 on the last image.
			if (index == activity.imageList.getCount() - 1) {
				slop = 0;
			}
			if (zoom <= 1 || isAtEdge(false, slop)) {
				index = activity.currentPosition + 1;
			} else {
				center(false, true);
				index = -2;
			}
			done = index >= 0 && index < activity.imageList.getCount();
			if (done) {
				synchronized (activity) {
					activity.exitSlideShow();
					activity.goToPage(index);
				}
			} else if (index != -2) {
				center(true, false);
			}
			return true;

		case KeyEvent.KEYCODE_DPAD_UP:
			panBy(0.0F, 7.0F);
			center(false, false);
			return true;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			panBy(0.0F, -7.0F);
			center(false, false);
			return true;

		// back key
		case KeyEvent.KEYCODE_BACK:
			activity.finish();
			return true;

		// For any other intent action nothing happens here and the key goes on to the superclass
		// handler.
		case KeyEvent.KEYCODE_DPAD_CENTER: {
			// return the current image to a pick or get-content caller
			String action = activity.getIntent().getAction();
			if (Intent.ACTION_PICK.equals(action)
					|| Intent.ACTION_GET_CONTENT.equals(action)) {
				ImageItem image = activity.imageList
						.getImageAt(activity.currentPosition);

				activity.setResult(Activity.RESULT_OK,
						new Intent().setData(image.getUri()));
				activity.finish();
			}
		}
			break;

		}
		// Unhandled keys, and the center key after its check, go to the base class.
		return super.onKeyDown(keyCode, event);
	}

}
