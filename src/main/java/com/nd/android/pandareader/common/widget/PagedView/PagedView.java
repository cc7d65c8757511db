/*
 * Lays the adapter's pages edge to edge, one view width each, and shows a page by scrolling the
 * group sideways. A Scroller animates page turns, and computeScroll applies each of its steps. The
 * data-set observer rebuilds the children whenever the adapter changes. A drag moves the content
 * directly; on release a fast fling turns one page, otherwise the nearest page wins. The listener
 * hears only when the page index actually changes.
 */
package com.nd.android.pandareader.common.widget.PagedView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Shows the pages of a PagedViewAdapter side by side, one screen wide each; a fling or a drag
 * past half a page turns to the next or previous one, and the listener hears of the new page.
 */
public class PagedView extends ViewGroup {

	/** The listener the reader implements. */
	public interface OnPageChangeListener extends PageChangeCallback {
	}

	private PagedViewAdapter adapter;

	/**
	 * Uses the full name because inside this class the simple name means the nested interface,
	 * which extends this one through PageChangeCallback.
	 */
	private com.nd.android.pandareader.common.widget.PagedView.OnPageChangeListener listener;

	private int currentPage;

	private final Scroller scroller;

	private final int touchSlop;

	private final int minFling;

	private VelocityTracker velocity;

	private float downX;

	private float lastX;

	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public PagedView(Context context) {
		this(context, null);
	}

	public PagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		// A fling must be four times the system's minimum fling velocity to turn a page.
		minFling = vc.getScaledMinimumFlingVelocity() * 4;
	}

	public void setAdapter(PagedViewAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// The old adapter's observer is removed first, and a new adapter always opens on page 0.
		currentPage = 0;
		fill();
	}

	/** Shows the adapter's pages, opened on the given page. */
	public void setAdapter(PagedViewAdapter adapter, int firstPage) {
		setAdapter(adapter);
		// Clamps into 0..count-1, giving 0 for an empty adapter. The listener is not told;
		// onLayout scrolls to the page.
		currentPage = Math.max(0, Math.min(firstPage, Math.max(0, count() - 1)));
		requestLayout();
	}

	public void setOnPageChangeListener(com.nd.android.pandareader.common.widget.PagedView.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int page) {
		moveTo(page, false);
	}

	public void scrollToNext() {
		moveTo(currentPage + 1, true);
	}

	public void scrollToPrevious() {
		moveTo(currentPage - 1, true);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getCount();
	}

	private void fill() {
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViews();
		for (int i = 0; i < count(); i++) {
			// The old child at the same index is offered back to the adapter to reuse; any extra
			// old children are dropped.
			addView(adapter.getView(i, i < old.length ? old[i] : null, this));
		}
		if (currentPage >= count()) {
			currentPage = Math.max(0, count() - 1);
		}
		requestLayout();
	}

	private void moveTo(int page, boolean animate) {
		if (count() == 0) {
			return;
		}
		page = Math.max(0, Math.min(page, count() - 1));
		// The page is clamped before this check, so scrollToNext on the last page changes nothing
		// and tells no one.
		boolean changed = page != currentPage;
		currentPage = page;
		int target = page * getWidth();
		if (animate && getWidth() > 0) {
			scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 300);
			invalidate();
		} else {
			scroller.abortAnimation();
			scrollTo(target, 0);
		}
		if (changed && listener != null) {
			listener.onPageChanged(page);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int cw = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int ch = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cw, ch);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// The view snaps only when no scroll is running, so a relayout does not cut an animated
		// turn short.
		if (scroller.isFinished()) {
			scrollTo(currentPage * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			dragging = true;
			lastX = ev.getX();
		}
		// Once the finger passes the touch slop, the gesture is taken from the children and
		// onTouchEvent handles the rest.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (count() == 0) {
			return false;
		}
		if (velocity == null) {
			velocity = VelocityTracker.obtain();
		}
		velocity.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			downX = lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE: {
			int dx = (int) (lastX - ev.getX());
			lastX = ev.getX();
			// Keeps the drag between the first and last page.
			int x = Math.max(0, Math.min(getScrollX() + dx, (count() - 1) * getWidth()));
			scrollTo(x, 0);
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			velocity.computeCurrentVelocity(1000);
			float vx = velocity.getXVelocity();
			velocity.recycle();
			velocity = null;
			dragging = false;
			int target;
			// A positive velocity means the finger moves right, so the view turns to the previous
			// page; moveTo clamps at either end.
			if (vx > minFling) {
				target = currentPage - 1;
			} else if (vx < -minFling) {
				target = currentPage + 1;
			} else {
				// Without a fling the nearest page wins: width 480 and scrollX 700 give (700 +
				// 240)/480 = 1, while scrollX 730 gives 2.
				target = getWidth() > 0 ? (getScrollX() + getWidth() / 2) / getWidth() : currentPage;
			}
			moveTo(target, true);
			break;
		}
		default:
			break;
		}
		return true;
	}
}
