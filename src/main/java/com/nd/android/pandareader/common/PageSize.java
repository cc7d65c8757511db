/*
 * Mutable size value plus a lazily built screen-size instance. getInstance reads the display
 * metrics once and keeps them, so a later rotation does not change the shared width and height.
 * defaultSize returns a copy, so callers may change their own copy. The device flags start false
 * and are meaningful only on the shared instance.
 */
package com.nd.android.pandareader.common;

import android.util.DisplayMetrics;

import com.nd.android.pandareader.ApplicationInit;

/**
 * A width and a height in pixels: of a page, a picture or a drawable. The shared instance holds
 * the screen's, with the flags of the device the reader adapts to (all off unless set).
 */
public final class PageSize {

	private static PageSize instance;

	public int width;

	public int height;

	/** Wider than high. */
	public boolean isLandscape;

	/** Ads stay hidden on this device. */
	public boolean enabled;

	/** The reader keeps its intent's extras in its saved state. */
	public boolean keepBundle;

	/** Popups are placed from fixedHeight instead of the page bottom. */
	public boolean fixed;

	public int fixedHeight;

	/** The text viewer is allowed only for the categories it asks for. */
	public boolean restricted;

	public PageSize(int width, int height) {
		this.width = width;
		this.height = height;
		// isLandscape is fixed here: changing width or height afterwards does not update it, and a
		// square size counts as not landscape.
		this.isLandscape = width > height;
	}

	/** The screen's size, read once from the application's display metrics. */
	public static synchronized PageSize getInstance() {
		if (instance == null) {
			DisplayMetrics dm = ApplicationInit.appContext.getResources().getDisplayMetrics();
			instance = new PageSize(dm.widthPixels, dm.heightPixels);
		}
		return instance;
	}

	/** The size used for a PDF page whose own size is not known yet: the screen's. */
	public static PageSize defaultSize() {
		PageSize screen = getInstance();
		return new PageSize(screen.width, screen.height);
	}
}
