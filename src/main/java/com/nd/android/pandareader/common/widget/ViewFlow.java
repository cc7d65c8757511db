package com.nd.android.pandareader.common.widget;

/**
 * Swipe measures shared by the shelf's scrolling views.
 */
public class ViewFlow {

	/** A downward swipe must cover more than this many pixels to count. */
	public static int minSwipeDistance = 80;
}
