package com.nd.android.pandareader.common;

/**
 * Places a toast once the height hidden above the window's visible part is known.
 */
public interface ToastPositionCallback {

	/** @param height the height of the screen above the visible part of the window */
	void onToastPosition(int height);
}
