/*
 * Animates a PullToRefreshBase header from startPosition to endPosition over 190 ms on an
 * accelerate-decelerate curve. It re-posts itself on the handler every 16 ms until it lands on the
 * end position or stop is called.
 */
package com.nd.android.pandareader.shakeshare;

import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

final class ScrollRunnable implements Runnable {

	final PullToRefreshBase target;
	private boolean running;
	private long startTime;
	private int currentPosition;
	private final int startPosition;
	private final int endPosition;
	private final Handler handler;
	private final Interpolator interpolator;

	public ScrollRunnable(PullToRefreshBase target,Handler handler,int startPosition, int endPosition) {
		this.target = target;
		this.running = true;
		this.startTime = -1;
		this.currentPosition = -1;
		this.handler = handler;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.interpolator = new AccelerateDecelerateInterpolator();
	}

	/**
	 * Removing pending callbacks leaves the header wherever the last frame put it.
	 */
	public final void stop() {
		this.running = false;
		this.handler.removeCallbacks(this);
	}

	@Override
	public final void run() {
		// The first run only records the start time; the header first moves on the second run.
		if (this.startTime == -1) {
			this.startTime = System.currentTimeMillis();
		} else {
			// 滚动时长为 190 毫秒，进度归一化到 0..1000
			long normalizedTime = 1000 * (System.currentTimeMillis() - this.startTime) / 190;
			normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
			// Example: start 0, end -100 and 95 ms elapsed give normalizedTime 500. This curve
			// maps 0.5 to 0.5, so deltaY is 50 and the position becomes -50.
			final int deltaY = Math.round((this.startPosition - this.endPosition)* this.interpolator.getInterpolation(normalizedTime / 1000f));
			this.currentPosition = this.startPosition - deltaY;
			PullToRefreshBase.scrollHeaderTo(this.target, this.currentPosition);
		}

		// Once elapsed time passes 190 ms, normalizedTime clamps to 1000 and the interpolation
		// gives 1. The position then equals endPosition and re-posting stops.
		if (this.running && (this.endPosition != this.currentPosition)) {
			this.handler.postDelayed(this, 16);
		}
	}
}
