/*
 * Holds a list of views and a shown flag for one activity. Every show or hide path ends in
 * switchTo, which notifies the listener, records the flag, toggles the window's fullscreen flag
 * when asked to, and sets each view VISIBLE or GONE. The menu-named methods and update are entry
 * points onto show and hide; update also records the menu mode that getMenuMode returns. Each
 * factory call makes a new instance, so two callers never share state through these factories.
 */
package com.nd.android.pandareader.common;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * Shows and hides a reader's menu views together, and with them the status bar when the reader
 * is full screen: shown while the menu shows, hidden again after. The listener hears when a
 * switch starts and when it is over.
 */
public class SkinSwitcher {

	private final Activity activity;

	/**
	 * Distinct, non-null views in the order they were added; switchTo walks this list.
	 */
	private final ArrayList<View> views = new ArrayList<View>();

	private SkinChangeListener listener;

	/**
	 * The state set by the last switch, not read back from the views themselves.
	 */
	private boolean shown;

	private int menuMode;

	protected SkinSwitcher(Activity activity) {
		this.activity = activity;
	}

	public static SkinSwitcher create(Activity activity) {
		return new SkinSwitcher(activity);
	}

	/**
	 * Returns a new switcher on every call, exactly as create does.
	 */
	public static SkinSwitcher getInstance(Activity activity) {
		return create(activity);
	}

	/** The views switched together, in place of those set before. */
	public void setViews(View[] list) {
		// Clearing first means a null or empty array leaves no views at all.
		views.clear();
		addViews(list);
	}

	public void addViews(View[] list) {
		if (list != null) {
			for (View v : list) {
				if (v != null && !views.contains(v)) {
					views.add(v);
				}
			}
		}
	}

	public void setListener(SkinChangeListener listener) {
		this.listener = listener;
	}

	public void setOnChangeListener(SkinChangeListener listener) {
		setListener(listener);
	}

	public boolean isShown() {
		return shown;
	}

	/** Shows the views; a full-screen reader shows the status bar meanwhile. */
	public void show(boolean fullScreen) {
		switchTo(true, fullScreen);
	}

	/** Hides the views; a full-screen reader hides the status bar again. */
	public void hide(boolean fullScreen) {
		switchTo(false, fullScreen);
	}

	public void onMenuShown(boolean fullScreen) {
		show(fullScreen);
	}

	public void onMenuHidden(boolean fullScreen) {
		hide(fullScreen);
	}

	/** The menu was closed, with its hide animation or without: the views hide with it. */
	public void onMenuHidden(boolean fullScreen, boolean animated) {
		// animated is ignored: the views hide at once either way.
		onMenuHidden(fullScreen);
	}

	/** The reader's menu opens in this menu mode: the views show with it. */
	public void update(int menuMode) {
		this.menuMode = menuMode;
		// Always passes fullScreen as false, so the status bar is left as it is.
		show(false);
	}

	public int getMenuMode() {
		return menuMode;
	}

	private void switchTo(boolean show, boolean fullScreen) {
		if (listener != null) {
			listener.onChangeStart();
		}
		shown = show;
		// The window is changed only in full screen; a null activity or window skips that step,
		// and the views still change.
		if (fullScreen && activity != null && activity.getWindow() != null) {
			if (show) {
				// Clearing FLAG_FULLSCREEN brings the status bar back while the menu shows.
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
		for (View v : views) {
			v.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		// onChangeEnd comes after every view has changed, so the listener sees the final state.
		if (listener != null) {
			listener.onChangeEnd();
		}
	}
}
