package com.nd.android.pandareader.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * The reader's auto scroll: whether it is scrolling, active (the reader is ready) and running
 * (not paused), and its speed panel, laid over the reader's content at the bottom. A touch while
 * scrolling shows the panel and pauses; another touch hides it and runs on. The listener hears
 * when the panel shows and hides.
 */
public final class AutoScrollHelper {

	private final FrameLayout container;

	private final LinearLayout panel;

	private final SeekBar speedBar;

	private MenuCallback listener;

	private boolean scrolling;

	private boolean active;

	private boolean running;

	private AutoScrollHelper(Activity activity, FrameLayout container) {
		this.container = container;
		panel = new LinearLayout(activity);
		panel.setBackgroundColor(Color.argb(0xCC, 0, 0, 0));
		int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
		panel.setPadding(pad, pad, pad, pad);
		speedBar = new SeekBar(activity);
		speedBar.setMax(100);
		speedBar.setProgress(50);
		panel.addView(speedBar, new LinearLayout.LayoutParams(-1, -2));
		panel.setVisibility(View.GONE);
		if (container != null) {
			container.addView(panel, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
		}
	}

	public static AutoScrollHelper create(Activity activity, FrameLayout container) {
		return new AutoScrollHelper(activity, container);
	}

	public void setListener(MenuCallback listener) {
		this.listener = listener;
	}

	/** The speed the panel is set to, 0 to 100. */
	public int getSpeed() {
		return speedBar.getProgress();
	}

	public boolean isScrolling() {
		return scrolling;
	}

	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
		this.running = scrolling;
		if (!scrolling) {
			hidePanel();
		}
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isRunning() {
		return scrolling && running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/** Stops scrolling (stop) or lets it go on, closing the panel either way. */
	public void stop(boolean stop) {
		if (stop) {
			scrolling = false;
			running = false;
		}
		hidePanel();
	}

	/** A touch on the page while scrolling: shows the panel and pauses, or hides it and runs on. */
	public void handleTouch(PointF point) {
		if (!active || !scrolling) {
			return;
		}
		if (panel.getVisibility() == View.VISIBLE) {
			hidePanel();
			running = true;
		} else {
			panel.setVisibility(View.VISIBLE);
			running = false;
			if (listener != null) {
				listener.onShow();
			}
		}
	}

	private void hidePanel() {
		if (panel.getVisibility() == View.VISIBLE) {
			panel.setVisibility(View.GONE);
			if (listener != null) {
				listener.onHide();
			}
		}
	}

	public void release() {
		if (container != null) {
			container.removeView(panel);
		}
		listener = null;
	}
}
