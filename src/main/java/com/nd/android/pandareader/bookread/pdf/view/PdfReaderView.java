/*
 * Adapts ReaderView to the PDF activity. Child pages get link highlighting from the activity's
 * mode, and show and hide notifications are passed to each PageView. Scrolling hides an open menu.
 * Single taps become delayed handler messages chosen by horizontal third. They are told apart from
 * double taps by the parity of the activity's pendingOffset counter.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

final class PdfReaderView extends ReaderView {
	final PdfViewActivity activity;
	private final int doubleTapTimeout;
	private long lastTapTime;
	private final int singleTapWindow;

	PdfReaderView(PdfViewActivity activity, Context context) {
		super(context);

		doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
		// Single-tap messages wait 50 ms past the double-tap timeout, so a second tap can still
		// cancel them.
		singleTapWindow = doubleTapTimeout + 50;

		this.activity = activity;
	}

	protected final void setupChildView(View view) {
		((PageView)view).setLinkHighlighting(activity.orientationMode == ViewMode.HIGHLIGHT);
	}

	public final boolean onScaleBegin(PageScaleDetector detector) {
		boolean res = super.onScaleBegin(detector);
		return res;
	}

	protected final void onChildShown(View view) {
		if (view != null)
			((PageView)view).onShown();
	}

	protected final void onChildHidden(View view) {
		if (view != null) {
			((PageView)view).onHidden();
		}
	}

	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (activity.menuVisible) {
			activity.hideMenu();
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	public final boolean onSingleTapUp(MotionEvent event) {
		float x = event.getX();
		int width = super.getWidth();
		int leftEdge = width / 3;
		int rightEdge = 2 * width / 3;
		long now = System.currentTimeMillis();
		// Odd pendingOffset marks a first tap and even a second. An even count arriving after the
		// timeout is bumped back to odd, so that tap starts a new pair and updates lastTapTime.
		this.activity.pendingOffset = (1 + this.activity.pendingOffset);
		if (this.activity.pendingOffset % 2 == 0 && now - this.lastTapTime >= this.doubleTapTimeout)
			this.activity.pendingOffset = (1 + this.activity.pendingOffset);
		if (this.activity.pendingOffset % 2 == 1)
			this.lastTapTime = now;
		
		// A timely second tap removes the queued single-tap messages and handles a double tap
		// instead.
		if (this.activity.pendingOffset % 2 == 0 && now - this.lastTapTime < this.doubleTapTimeout) {
			this.activity.handler.removeMessages(3120);
			this.activity.handler.removeMessages(3121);
			this.activity.handler.removeMessages(3122);
			handleDoubleTap();
		} else if (this.activity.menuVisible) {
			if (this.activity.handler.hasMessages(3124))
			{
				this.activity.handler.removeMessages(3124);
			}
			this.activity.handler.sendEmptyMessageDelayed(3124,
					this.singleTapWindow);
			
		}else {
			// On a 900-pixel-wide view the edges are 300 and 600: x=150 posts 3121, x=450 posts
			// 3120 and x=750 posts 3122.
			if ((x >= leftEdge) && (x <= rightEdge)){
				if (this.activity.handler.hasMessages(3120))
				{
					this.activity.handler.removeMessages(3120);
				}
				this.activity.handler.sendEmptyMessageDelayed(3120,
						this.singleTapWindow);
			} else if (x < leftEdge) {
				if (this.activity.handler.hasMessages(3121))
				{
					this.activity.handler.removeMessages(3121);
				}
				this.activity.handler.sendEmptyMessageDelayed(3121,
						this.singleTapWindow);
			} else if (x> rightEdge){
				if (this.activity.handler.hasMessages(3122))
				{
					this.activity.handler.removeMessages(3122);
				}
				this.activity.handler.sendEmptyMessageDelayed(3122,
						this.singleTapWindow);	
			}
		}

		return super.onSingleTapUp(event);
	}

	public final boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
