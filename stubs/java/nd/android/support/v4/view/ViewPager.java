// Stands in for the support library's ViewPager (shortened copy), with the members the app calls.
package nd.android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A horizontal pager: the pages of its adapter side by side, each as wide as the pager, the
 * current one and up to the offscreen limit on either side made; a drag or fling moves to the
 * next or previous page.
 */
public class ViewPager extends ViewGroup {

	private static final int DEFAULT_DURATION = 300;

	private k adapter;

	/**
	 * The current page is not saved with the view's state, unlike the support ViewPager, which
	 * restores it after the activity is recreated.
	 */
	private int current;

	private int offscreenLimit = 1;

	private ak listener;

	private boolean damping;

	private final SparseArray<Object> pages = new SparseArray<Object>();

	private final Scroller scroller;

	private final int touchSlop;

	private final int minFling;

	private VelocityTracker velocity;

	private float downX;

	private float lastX;

	private boolean dragging;

	private int state;

	public ViewPager(Context context) {
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFling = vc.getScaledMinimumFlingVelocity() * 4;
	}

	public void setAdapter(k adapter) {
		if (this.adapter != null) {
			for (int i = 0; i < pages.size(); i++) {
				this.adapter.a(this, pages.keyAt(i), pages.valueAt(i));
			}
			pages.clear();
			this.adapter.attach(null);
		}
		this.adapter = adapter;
		current = 0;
		scrollTo(0, 0);
		if (adapter != null) {
			adapter.attach(this);
			populate();
		}
	}

	/** The adapter. */
	public k a() {
		return adapter;
	}

	/** The current page. */
	public int b() {
		return current;
	}

	public int getCurrentItem() {
		return current;
	}

	/** Rebuilds the pages around the current one. */
	public void a(int unused) {
		dataSetChanged();
	}

	public void setOnPageChangeListener(ak listener) {
		this.listener = listener;
	}

	public void setOffscreenPageLimit(int limit) {
		offscreenLimit = Math.max(1, limit);
		populate();
	}

	public int getOffscreenPageLimit() {
		return offscreenLimit;
	}

	/** With damping, a drag past the first or last page moves at a third of the finger's pace. */
	public void setDampingSupport(boolean damping) {
		this.damping = damping;
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, DEFAULT_DURATION);
	}

	/** Moves to the page, sliding there when smoothScroll is set. */
	public void setCurrentItem(int item, boolean smoothScroll) {
		setCurrentItem(item, smoothScroll ? DEFAULT_DURATION : 0);
	}

	public void setCurrentItem(int item, int duration) {
		if (adapter == null || adapter.c() == 0) {
			return;
		}
		item = Math.max(0, Math.min(item, adapter.c() - 1));
		boolean changed = item != current;
		current = item;
		populate();
		int target = item * getWidth();
		if (getWidth() == 0 || duration <= 0) {
			scroller.abortAnimation();
			scrollTo(target, 0);
		} else {
			setState(2);
			scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, duration);
			invalidate();
		}
		if (changed && listener != null) {
			listener.a(item);
		}
	}

	void dataSetChanged() {
		if (adapter == null) {
			return;
		}
		boolean rebuild = adapter.b() == k.POSITION_NONE;
		for (int i = pages.size() - 1; i >= 0; i--) {
			int pos = pages.keyAt(i);
			if (rebuild || pos >= adapter.c()) {
				adapter.a(this, pos, pages.valueAt(i));
				pages.removeAt(i);
			}
		}
		if (current >= adapter.c()) {
			current = Math.max(0, adapter.c() - 1);
		}
		populate();
		scrollTo(current * getWidth(), 0);
	}

	private void populate() {
		if (adapter == null) {
			return;
		}
		int count = adapter.c();
		int first = Math.max(0, current - offscreenLimit);
		int last = Math.min(count - 1, current + offscreenLimit);
		for (int i = pages.size() - 1; i >= 0; i--) {
			int pos = pages.keyAt(i);
			if (pos < first || pos > last) {
				adapter.a(this, pos, pages.valueAt(i));
				pages.removeAt(i);
			}
		}
		for (int pos = first; pos <= last; pos++) {
			if (pages.get(pos) == null) {
				pages.put(pos, adapter.a(this, pos));
			}
		}
		adapter.d();
		requestLayout();
	}

	private int positionOf(View child) {
		for (int i = 0; i < pages.size(); i++) {
			if (adapter.a(child, pages.valueAt(i))) {
				return pages.keyAt(i);
			}
		}
		return -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Every child gets the full inner size; the support ViewPager also lays out decor views
		// and honours page margins and the adapter's page widths, none of which exist here.
		int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int pos = adapter != null ? positionOf(child) : -1;
			if (pos < 0) {
				continue;
			}
			int left = pos * width + getPaddingLeft();
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
		}
		if (changed && scroller.isFinished()) {
			scrollTo(current * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			reportScroll();
			postInvalidate();
		} else if (state == 2) {
			setState(0);
		}
	}

	private void reportScroll() {
		if (listener != null && getWidth() > 0) {
			int x = getScrollX();
			listener.a(x / getWidth(), (x % getWidth()) / (float) getWidth());
		}
	}

	private void setState(int newState) {
		if (state != newState) {
			state = newState;
			if (listener != null) {
				listener.b(newState);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal distance is tested; the support ViewPager also gives way when the
			// move is mostly vertical or a child view can scroll that way.
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null || adapter.c() == 0) {
			return false;
		}
		if (velocity == null) {
			velocity = VelocityTracker.obtain();
		}
		velocity.addMovement(ev);
		// Only the raw action is read, so a second finger's pointer-down or pointer-up falls to
		// default; the support ViewPager tracks the active pointer through those events.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			downX = lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE: {
			float dx = lastX - ev.getX();
			lastX = ev.getX();
			int max = (adapter.c() - 1) * getWidth();
			int x = getScrollX();
			if ((x + dx < 0 || x + dx > max)) {
				dx = damping ? dx / 3 : 0;
			}
			setState(1);
			scrollBy((int) dx, 0);
			reportScroll();
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			velocity.computeCurrentVelocity(1000);
			float vx = velocity.getXVelocity();
			velocity.recycle();
			velocity = null;
			dragging = false;
			int target = current;
			if (vx > minFling) {
				target = current - 1;
			} else if (vx < -minFling) {
				target = current + 1;
			} else if (getWidth() > 0) {
				target = (getScrollX() + getWidth() / 2) / getWidth();
			}
			setCurrentItem(target, DEFAULT_DURATION);
			if (target == current && scroller.isFinished()) {
				setState(0);
			}
			break;
		}
		default:
			break;
		}
		return true;
	}
}
