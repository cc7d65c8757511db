/*
 * Shows one page view at a time. onLayout asks the adapter for the view at current, sizes it to
 * its fitted size times scale and centres it, shifted by offsetX and offsetY. Touches feed
 * PageScaleDetector and, outside a pinch, the GestureDetector; their callbacks change only scale
 * and the offsets, or call turnPage, and then request a layout, so the child is placed only in
 * onLayout.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.nd.android.pandareader.common.PageSize;

/**
 * Shows the pages of its adapter one at a time. A page can be zoomed with a pinch or a double
 * tap and dragged; dragging or flinging past the edge of an unzoomed page turns to the next or
 * previous one.
 */
abstract class ReaderView extends AdapterView<Adapter> implements GestureDetector.OnGestureListener, ScaleListener {
	/**
	 * Scale multiplies a PageView's fitted size, so 1 is the page fitted to the view and 5 is the
	 * largest pinch zoom.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MAX_SCALE = 5.0f;

	private Adapter adapter;
	private ReaderListener readerListener;
	private int current;
	private View currentView;
	/**
	 * The view removed last, offered once to adapter.getView for reuse by the next build.
	 */
	private View recycledView;

	private float scale = MIN_SCALE;
	/** offset of the page from its centred place */
	private int offsetX;
	private int offsetY;
	/**
	 * True from onScaleBegin until the next finger-up or cancel; while set, the gesture detector
	 * gets no events and the release turns no page.
	 */
	private boolean scaling;

	private final GestureDetector gestureDetector;
	private final PageScaleDetector scaleDetector;

	ReaderView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, this);
		scaleDetector = new PageScaleDetector(context, this);
	}

	/** Called for each page view before it is shown */
	protected void setupChildView(View view) {
	}

	protected void onChildShown(View view) {
	}

	protected void onChildHidden(View view) {
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// The old page view is dropped so the next layout builds one from the new adapter; current
		// is kept.
		this.adapter = adapter;
		removeCurrent();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return currentView;
	}

	@Override
	public void setSelection(int position) {
		setDisplayedViewIndex(position);
	}

	public final void setOnReaderListener(ReaderListener listener) {
		this.readerListener = listener;
	}

	public final int getCurrentIndex() {
		return current;
	}

	/** Shows page index (kept within the pages of the adapter) unzoomed */
	public final void setDisplayedViewIndex(int index) {
		// Example: with 10 pages, 12 becomes 9 and -3 becomes 0; with no adapter or no pages, only
		// negative values are clamped.
		if (adapter != null && adapter.getCount() > 0) {
			index = Math.max(0, Math.min(index, adapter.getCount() - 1));
		} else {
			index = Math.max(0, index);
		}
		// The view is rebuilt only for a new index or when none exists; the same index just resets
		// the zoom.
		if (index != current || currentView == null) {
			current = index;
			removeCurrent();
		}
		scale = MIN_SCALE;
		offsetX = offsetY = 0;
		requestLayout();
	}

	/** Drops the page view so it is built again, and tells the listener */
	public final void reset() {
		removeCurrent();
		// Unlike removeCurrent, no view is kept for reuse, so the adapter builds the page afresh.
		recycledView = null;
		scale = MIN_SCALE;
		offsetX = offsetY = 0;
		if (readerListener != null) {
			readerListener.onReset();
		}
		requestLayout();
	}

	private void removeCurrent() {
		if (currentView != null) {
			onChildHidden(currentView);
			removeViewInLayout(currentView);
			recycledView = currentView;
			currentView = null;
		}
	}

	/** Double tap: zooms to twice the size, or back when zoomed */
	protected final void handleDoubleTap() {
		// Any zoom above 1, from a pinch or a double tap, returns to fitted. The offsets are
		// cleared in both cases so the page is centred.
		scale = scale > MIN_SCALE ? MIN_SCALE : 2.0f;
		offsetX = offsetY = 0;
		requestLayout();
	}

	private void turnPage(int step) {
		if (adapter == null) {
			return;
		}
		int next = current + step;
		if (next >= 0 && next < adapter.getCount()) {
			setDisplayedViewIndex(next);
		}
	}

	/** Pixels the zoomed page may move each way from its centred place */
	private int slackX() {
		// Example: a page 2000 px wide in a view 1000 px wide may move 500 px each way; a page
		// narrower than the view gets 0.
		return currentView == null ? 0 : Math.max(0, (currentView.getMeasuredWidth() - getWidth()) / 2);
	}

	private int slackY() {
		return currentView == null ? 0 : Math.max(0, (currentView.getMeasuredHeight() - getHeight()) / 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event so it can start a pinch; while one runs, drags and
		// flings are not detected.
		scaleDetector.onTouchEvent(event);
		if (!scaling) {
			gestureDetector.onTouchEvent(event);
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			boolean wasScaling = scaling;
			scaling = false;
			// A page dragged a third of the way off turns; otherwise it springs back.
			int limit = slackX();
			// Example: an unzoomed page in a view 900 px wide has no slack, so release with
			// offsetX above 300 shows the previous page and below -300 the next. When zoomed the
			// slack is added, so the page edge must first reach the view edge.
			if (!wasScaling && offsetX > limit + getWidth() / 3) {
				turnPage(-1);
			} else if (!wasScaling && offsetX < -limit - getWidth() / 3) {
				turnPage(1);
			} else {
				// Otherwise the offsets are clamped back to the slack: an unzoomed page snaps back
				// to centre and a zoomed one leaves no gap at an edge.
				offsetX = Math.max(-limit, Math.min(offsetX, limit));
				offsetY = Math.max(-slackY(), Math.min(offsetY, slackY()));
				requestLayout();
			}
			// On every release the page view is given its current bounds through
			// renderVisibleArea.
			if (currentView instanceof PageView) {
				((PageView) currentView).renderVisibleArea(currentView.getLeft(), currentView.getTop(),
						currentView.getWidth(), currentView.getHeight());
			}
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// distanceX is the previous position minus the new one, so subtracting moves the page with
		// the finger. Horizontal drag is not clamped, so the page can be pulled past its edge
		// toward a turn; vertical drag is clamped at once.
		offsetX -= (int) distanceX;
		offsetY = Math.max(-slackY(), Math.min(offsetY - (int) distanceY, slackY()));
		requestLayout();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A quick sideways fling turns the page once the page edge is reached.
		int limit = slackX();
		// Example: velocityX 1500 with velocityY 500 qualifies; 1500 with 800 does not, being less
		// than twice as sideways.
		if (Math.abs(velocityX) > Math.abs(velocityY) * 2 && Math.abs(velocityX) > 1000) {
			// The fling is handled before the release code in onTouchEvent, which then finds the
			// offsets cleared by setDisplayedViewIndex and only re-centres. Returning false leaves
			// the decision to that release code.
			if (velocityX > 0 && offsetX >= limit) {
				turnPage(-1);
				return true;
			}
			if (velocityX < 0 && offsetX <= -limit) {
				turnPage(1);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onScaleBegin(PageScaleDetector detector) {
		scaling = true;
		return true;
	}

	@Override
	public boolean onScale(PageScaleDetector detector) {
		float previous = scale;
		// Example: scale 4 with a factor of 1.5 gives 6, which is clamped to 5.
		scale = Math.max(MIN_SCALE, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
		// The point under the fingers stays where it is.
		float factor = scale / previous;
		float focusX = detector.getFocusX() - getWidth() / 2f;
		float focusY = detector.getFocusY() - getHeight() / 2f;
		// Offsets count from the view centre, so the page moves to keep the focus point under the
		// fingers. Example: focus 100 px right of centre, offsetX 0 and factor 2 give offsetX 100
		// - 100 * 2 = -100.
		offsetX = (int) (focusX - (focusX - offsetX) * factor);
		offsetY = (int) (focusY - (focusY - offsetY) * factor);
		requestLayout();
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		boolean shown = false;
		if (currentView == null) {
			// recycledView is cleared after being offered, so a view is never offered for reuse
			// twice.
			currentView = adapter.getView(current, recycledView, this);
			recycledView = null;
			setupChildView(currentView);
			LayoutParams params = currentView.getLayoutParams();
			// addViewInLayout needs layout params; wrap content is enough when the adapter set
			// none, because the measure below fixes the size exactly.
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			addViewInLayout(currentView, 0, params, true);
			shown = true;
		}
		int width = getWidth();
		int height = getHeight();
		int childWidth = width;
		int childHeight = height;
		if (currentView instanceof PageView) {
			PageSize size = ((PageView) currentView).getFittedSize();
			childWidth = (int) (size.width * scale);
			childHeight = (int) (size.height * scale);
		}
		currentView.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
		// Example: a view 1000 px wide, a page 2000 px wide at scale 2 and offsetX 300 put the
		// left edge at -500 + 300 = -200.
		int childLeft = (width - childWidth) / 2 + offsetX;
		int childTop = (height - childHeight) / 2 + offsetY;
		currentView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
		// onChildShown runs only after the first placement, so it sees a measured and positioned
		// view.
		if (shown) {
			onChildShown(currentView);
		}
		invalidate();
	}
}
