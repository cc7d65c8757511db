package com.nd.android.pandareader.common;

/**
 * Told when a reader's panel (the auto scroll panel) shows and hides.
 */
public interface MenuCallback {

	void onShow();

	void onHide();
}
