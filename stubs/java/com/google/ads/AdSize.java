// Stand-in for the AdMob SDK's ad sizes (an outside ad service, not shipped here).
package com.google.ads;

import android.content.Context;

/**
 * The size of an ad in dp; b is the 320 x 50 banner.
 */
public class AdSize {

	public static final AdSize b = new AdSize(320, 50);

	private final int width;
	private final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** The width in pixels on this screen. */
	public int a(Context context) {
		return (int) (width * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
