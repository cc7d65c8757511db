/*
 * Holds process-wide static measurements that the magazine screens fill in and other classes read,
 * plus fixed request values. The mutable fields are shared by every magazine screen until reset
 * clears the content-area ones.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.graphics.Rect;

/**
 * Values shared by the magazine screens: the screen size, where the content area lies on the
 * screen (left, top and the gap below it), its size, its rectangle and the touch rectangle
 * inside it; also the page size asked of the server and the ad request ids.
 */
public final class AdConstants {
	/** page image size asked of the server */
	public static final int WIDTH = 480;
	public static final int HEIGHT = 800;

	/** ids sent with the ad request; a setting points them at the real ones */
	public static final String APP_ID = "YOUR_AD_APP_ID";
	public static final String PLATFORM = "android";

	/**
	 * The screen size is left alone by reset; only the content-area values are cleared.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Null until something assigns it, and null again after reset, so it cannot be indexed
	 * blindly.
	 */
	public static int[] screenLocation;
	public static int contentWidth;
	public static int contentHeight;
	public static Rect contentRect;
	public static Rect touchRect;

	/** Forgets the content area, so the next magazine measures it again */
	public static void reset() {
		screenLocation = null;
		contentWidth = 0;
		contentHeight = 0;
		contentRect = null;
		touchRect = null;
	}
}
