/*
 * Reads system bar heights from Android's own dimension resources and from the window's visible
 * frame. The Activity form of getStatusBarHeight prefers the measured frame top and falls back to
 * the declared dimension. The toast-position methods post that measurement to the decor view so
 * that it runs later on the UI thread.
 */
package com.nd.android.pandareader.common;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import com.nd.android.pandareader.ApplicationInit;

/**
 * Heights of the system's bars, and toasts placed against the visible part of a window.
 */
public final class StatusBarUtil {

	/**
	 * Looks name up among the platform's dimen resources; an id of 0 means not found and gives a
	 * height of 0.
	 */
	private static int dimen(Resources res, String name) {
		int id = res.getIdentifier(name, "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/** The status bar's height as the system declares it. */
	public static int getStatusBarHeight() {
		return dimen(ApplicationInit.appContext.getResources(), "status_bar_height");
	}

	/** The height above the activity's visible frame: the status bar when it shows. */
	public static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// A frame top of 0, as in a full-screen window or before layout, falls back to the
		// declared height, so the result is 0 only when that dimension is missing too.
		if (frame.top > 0) {
			return frame.top;
		}
		return getStatusBarHeight();
	}

	/** The navigation bar's height as the system declares it. */
	public static int getSystemBarHeight(Activity activity) {
		return dimen(activity.getResources(), "navigation_bar_height");
	}

	/** Calls back with the height hidden above the window once its layout is done. */
	public static void showToastAtPosition(final Activity activity, final ToastPositionCallback callback) {
		final View decor = activity.getWindow().getDecorView();
		// Posting defers the measurement until the work already queued on the view's thread, such
		// as a pending layout, has run.
		decor.post(new Runnable() {
			@Override
			public void run() {
				callback.onToastPosition(getStatusBarHeight(activity));
			}
		});
	}

	public static void addToastPositionCallback(Activity activity, ToastPositionCallback callback) {
		showToastAtPosition(activity, callback);
	}
}
