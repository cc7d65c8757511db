/*
 * A scroll view that snaps to two fixed offsets, 230dp and 300dp, instead of stopping anywhere.
 * Releasing after a downward drag longer than ViewFlow.minSwipeDistance scrolls to the 230dp top
 * offset. Any other release notifies the show-top listener and scrolls to scrollDistance. scrollTo
 * turns every offset except the two fixed ones into 300dp. Touches can be switched off entirely,
 * and all key and trackball events are swallowed.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.nd.android.pandareader.common.widget.ViewFlow;
import com.nd.android.pandareader.util.ReaderUtils;

public class BookShelfScrollView extends ScrollView {
	int lastScrollY = 0;
	private boolean editWindowShown = false;
	int scrollDistance = 0; // 滚到合适的图标位置
	/**
	 * Computed once when the class loads.
	 */
	public static final int minScrollDistance = ReaderUtils.dpToPixels(50F);
	private int topScrollY = ReaderUtils.dpToPixels(230); // 置顶的高度

	private boolean scrollEnabled = true;
	Handler scrollHandler;

	public BookShelfScrollView(final Context context) {
		super(context);
		initHandler();
	}

	public BookShelfScrollView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initHandler();
		// Only this constructor posts a ScrollPostRunnable, which runs later on the view's message
		// queue.
		post(new ScrollPostRunnable(this));
	}

	public BookShelfScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initHandler();
	}

	public final void disableScroll() {
		scrollEnabled = false;
	}

	public final void enableScroll() {
		scrollEnabled = true;
	}

	private void initHandler() {
		scrollHandler = new ScrollHandler(this);
	}

	private ShowTopListener showTopListener;

	private float downY;

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		// While the edit window is shown or scrolling is off, children get every touch and downY
		// is not updated.
		if (editWindowShown || !scrollEnabled) {
			return false;
		}
		final float moveY = ev.getY();

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// downY is set only here, so onTouchEvent compares release points against the last
			// intercepted down.
			downY = moveY;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Consumes every key without calling super, so keys never scroll this view.
		return true;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		if (!scrollEnabled) { // 禁滚
			return false;
		}
		final float moveY = ev.getY();
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// E.g. downY 100 and release at 400 is a 300px downward drag; if that exceeds the
			// swipe distance, the view jumps to topScrollY.
			if (downY < moveY && (Math.abs(moveY - downY)) > ViewFlow.minSwipeDistance) { // 下滑达到一定距离
				scrollTo(0, topScrollY);
			} else { // touch scroll to closeest view
				if (showTopListener != null) {
					showTopListener.onShowTop();
				}
				scrollTo(0, scrollDistance);
			}
			// A release is reported as unconsumed, and the superclass never sees the up event.
			return false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onTrackballEvent(final MotionEvent event) {
		return true;
	}

	@Override
	public void scrollTo(final int x, final int y) {
		// The dp values are converted on every call; e.g. scrollTo(0, 0) lands at 300dp.
		if (y == ReaderUtils.dpToPixels(300) || y == ReaderUtils.dpToPixels(230)) {
			super.scrollTo(x, y);
		} else {
			super.scrollTo(x, ReaderUtils.dpToPixels(300));
		}
	}

	@Override
	public void setChildrenDrawingCacheEnabled(final boolean enabled) {
		super.setChildrenDrawingCacheEnabled(enabled);
	}

	@Override
	public void setChildrenDrawnWithCacheEnabled(final boolean enabled) {
		super.setChildrenDrawnWithCacheEnabled(enabled);
	}

	public void setEditWindowShow(final boolean show) {
		editWindowShown = show;
	}

	public void setScrollDistance(final int scrollDistance) {
		this.scrollDistance = scrollDistance;
	}

	public void setShowTopListener(final ShowTopListener stl) {
		showTopListener = stl;
	}

}
