/*
 * Every show variant funnels into post, which resolves the text, makes sure a main-thread Handler
 * exists, and queues a runnable that cancels the previous toast and shows a new one. The many
 * named methods are aliases that differ only in text source, duration, gravity and offset. current
 * is touched only inside those posted runnables, so all toast state lives on the main thread.
 */
package com.nd.android.pandareader.common;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.nd.android.pandareader.ApplicationInit;

/**
 * Shows toasts from any thread: the text is posted to the main thread and shown there, each new
 * toast replacing the one still on screen. An int after the text is the toast's gravity; an
 * offset after that moves it down from there.
 */
public final class ToastUtil {

	/**
	 * Created lazily by init on the main looper, so post works when called from any thread.
	 */
	private static Handler handler;

	/**
	 * The last toast shown; it is read and replaced only on the main thread, so cancel always
	 * reaches the one before.
	 */
	private static Toast current;

	/** Binds the poster to the main thread; called by the application and the base activities. */
	public static void init() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
	}

	private static String text(int resId, Object... args) {
		// With no arguments the raw string is returned, so a % in it is not treated as a format
		// specifier.
		if (args == null || args.length == 0) {
			return ApplicationInit.appContext.getString(resId);
		}
		return ApplicationInit.appContext.getString(resId, args);
	}

	private static void post(final CharSequence text, final int duration, final int gravity, final int yOffset) {
		// A null text, or no application context yet, drops the toast silently.
		if (text == null || ApplicationInit.appContext == null) {
			return;
		}
		// Calling init here gives a handler even to a caller that never called init.
		init();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (current != null) {
					current.cancel();
				}
				current = Toast.makeText(ApplicationInit.appContext, text, duration);
				// Gravity 0 keeps the system's default placement and ignores yOffset; for example,
				// showToast(id, Gravity.TOP, 100) puts the toast 100 pixels below the top.
				if (gravity != 0) {
					current.setGravity(gravity, 0, yOffset);
				}
				current.show();
			}
		});
	}

	public static void show(int resId) {
		post(text(resId), Toast.LENGTH_SHORT, 0, 0);
	}

	public static void show(int resId, int gravity) {
		post(text(resId), Toast.LENGTH_SHORT, gravity, 0);
	}

	/** The text of resId formatted with one argument. */
	public static void show(int resId, Object arg) {
		// arg goes through the varargs as a one-element array, so it fills the first format
		// specifier.
		post(text(resId, arg), Toast.LENGTH_SHORT, 0, 0);
	}

	/** The text of resId formatted with the arguments. */
	public static void show(int resId, Object[] args) {
		// A null or empty array shows the string unformatted.
		post(text(resId, args), Toast.LENGTH_SHORT, 0, 0);
	}

	public static void show(String message) {
		post(message, Toast.LENGTH_SHORT, 0, 0);
	}

	public static void show(String message, int gravity) {
		post(message, Toast.LENGTH_SHORT, gravity, 0);
	}

	public static void showToast(int resId) {
		show(resId);
	}

	public static void showToast(int resId, int gravity) {
		show(resId, gravity);
	}

	public static void showToast(int resId, int gravity, int yOffset) {
		// The only resource-id path that passes a vertical offset through to post.
		post(text(resId), Toast.LENGTH_SHORT, gravity, yOffset);
	}

	public static void showToast(String message) {
		show(message);
	}

	public static void showToast(String message, int gravity) {
		show(message, gravity);
	}

	public static void showToast(String message, int gravity, int yOffset) {
		// The only String path that passes a vertical offset through to post.
		post(message, Toast.LENGTH_SHORT, gravity, yOffset);
	}

	public static void showToastAt(int resId, int gravity) {
		show(resId, gravity);
	}

	public static void showWithGravity(int resId, int gravity) {
		show(resId, gravity);
	}

	public static void showWithOffset(int resId, int gravity, int yOffset) {
		showToast(resId, gravity, yOffset);
	}

	public static void showFormatted(int resId, Object[] args) {
		show(resId, args);
	}

	public static void showMessage(int resId) {
		show(resId);
	}

	public static void showMessage(String message) {
		show(message);
	}

	public static void showText(String message) {
		show(message);
	}

	public static void showText(String message, int gravity) {
		show(message, gravity);
	}

	public static void showError(int resId) {
		show(resId);
	}

	public static void showTip(int resId) {
		show(resId);
	}

	public static void showResource(int resId) {
		show(resId);
	}

	public static void showLong(int resId) {
		// The only path that uses LENGTH_LONG; every other variant is short.
		post(text(resId), Toast.LENGTH_LONG, 0, 0);
	}

	public static void showLongToast(int resId) {
		showLong(resId);
	}
}
