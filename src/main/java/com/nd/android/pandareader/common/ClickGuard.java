/*
 * Debounce for click listeners.
 */
package com.nd.android.pandareader.common;

import android.view.View;

/**
 * Wraps a click listener so that clicks coming faster than one a second after the last one
 * handled are dropped.
 */
public final class ClickGuard {

	private static final long MIN_INTERVAL = 1000L;

	/**
	 * One field is shared by every listener this guard wraps, so a click on one blocks all of them
	 * for a second; it starts at 0, so the first click passes.
	 */
	private long lastClick;

	public Object wrap(final View.OnClickListener listener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long now = System.currentTimeMillis();
				// Clicks at 0 ms and 999 ms: the second is dropped; a third at 1000 ms passes.
				if (now - lastClick >= MIN_INTERVAL) {
					lastClick = now;
					listener.onClick(v);
				}
			}
		};
	}
}
