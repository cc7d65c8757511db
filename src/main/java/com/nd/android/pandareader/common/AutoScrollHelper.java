/*
 * Owns the auto-scroll run flag and the stop panel laid over the reader. create builds the panel
 * hidden and adds it to the container; setRunning or setActive starts a run, handleTouch shows the
 * panel only during a run, and the stop button, stop, setScrolling and finish end or report the
 * run through the rolling listener. The scrolling flag is the state every entry point checks.
 * release should come last, since it detaches the panel and drops both listeners.
 */
package com.nd.android.pandareader.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nd.android.pandareader_ssj.R;

/**
 * The reader's auto scroll: whether a run is on, and its panel, laid over the reader's content,
 * with a bar at the bottom whose one button stops the run. While a run is on, a press on the page
 * comes here and shows the panel; a press on the page above the bar hides it again and the run
 * goes on. The rolling listener hears the run's start, its stop and its end; the menu callback
 * hears when the panel shows and hides.
 */
public final class AutoScrollHelper {

	private final FrameLayout container;

	private final FrameLayout panel;

	/**
	 * Bound to the main looper, so finish may be called from the scrolling thread and still reach
	 * the listener on the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private MenuCallback listener;

	private RollingListener rollingListener;

	/**
	 * True from setRunning until the stop button or stop(true) clears it; it gates handleTouch and
	 * the callbacks of stop and finish.
	 */
	private boolean scrolling;

	private AutoScrollHelper(Activity activity, FrameLayout container) {
		this.container = container;
		panel = new FrameLayout(activity);
		panel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hidePanel();
			}
		});
		LinearLayout bar = new LinearLayout(activity);
		bar.setBackgroundColor(Color.argb(0xCC, 0, 0, 0));
		bar.setGravity(Gravity.CENTER);
		// 12 dp converted to pixels: at density 2.0 that is 24 px on each side.
		int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
		bar.setPadding(pad, pad, pad, pad);
		Button stopButton = new Button(activity);
		stopButton.setText(R.string.stop_autoScroll);
		stopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The flag is cleared before the callback, so a finish posted later finds
				// scrolling false and reports nothing; the stop button passes true where stop()
				// passes false.
				scrolling = false;
				if (rollingListener != null) {
					rollingListener.onRollingStop(true);
				}
				hidePanel();
			}
		});
		bar.addView(stopButton);
		panel.addView(bar, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
		panel.setVisibility(View.GONE);
		if (container != null) {
			container.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}

	public static AutoScrollHelper create(Activity activity, FrameLayout container) {
		return new AutoScrollHelper(activity, container);
	}

	public void setListener(MenuCallback listener) {
		this.listener = listener;
	}

	public void setRollingListener(RollingListener rollingListener) {
		this.rollingListener = rollingListener;
	}

	/**
	 * A run has started from the reader's Scroll dialog; pending false: no delayed start waits for
	 * it, so one still queued is dropped.
	 */
	public void setRunning(boolean pending) {
		scrolling = true;
		if (rollingListener != null) {
			rollingListener.onRollingStart(pending);
		}
	}

	/** The reader is ready again with a run still wanted: it starts after a delay that stays queued. */
	public void setActive(boolean active) {
		if (active) {
			setRunning(true);
		}
	}

	/** scrolling false: the run is over, as stop(true). */
	public void setScrolling(boolean scrolling) {
		stop(!scrolling);
	}

	/** Stops the run (stop) or lets it go on, closing the panel either way. */
	public void stop(boolean stop) {
		// Only a live run is stopped, so a repeated stop, or stop(false), does not call
		// onRollingStop again.
		if (stop && scrolling) {
			scrolling = false;
			if (rollingListener != null) {
				rollingListener.onRollingStop(false);
			}
		}
		hidePanel();
	}

	/** The run's thread has ended: the rolling listener hears of it on the main thread. */
	public void finish() {
		mainHandler.post(new Runnable() {
			public void run() {
				// scrolling is read when this runs on the main thread, not when finish is called,
				// so a stop in between suppresses onRollingFinish.
				if (scrolling && rollingListener != null) {
					rollingListener.onRollingFinish();
				}
			}
		});
	}

	/** A press on the page (or on the reader's state panel) while a run is on shows the panel. */
	public void handleTouch(PointF point) {
		// A second touch while the panel is showing neither shows it again nor calls onShow again.
		if (scrolling && panel.getVisibility() != View.VISIBLE) {
			panel.setVisibility(View.VISIBLE);
			if (listener != null) {
				listener.onShow();
			}
		}
	}

	private void hidePanel() {
		// The visibility check keeps onHide to one call per showing, since stop, the stop button
		// and panel clicks all come here.
		if (panel.getVisibility() == View.VISIBLE) {
			panel.setVisibility(View.GONE);
			if (listener != null) {
				listener.onHide();
			}
		}
	}

	/**
	 * scrolling is left as it is, so a finish still queued finds no listener and does nothing.
	 */
	public void release() {
		if (container != null) {
			container.removeView(panel);
		}
		listener = null;
		rollingListener = null;
	}
}
