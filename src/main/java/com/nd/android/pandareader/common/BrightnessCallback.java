/*
 * Listener pair for the brightness panel's visibility changes.
 */
package com.nd.android.pandareader.common;

/**
 * Told when the brightness panel shows and hides.
 */
public interface BrightnessCallback {

	void onShow();

	void onHide();
}
