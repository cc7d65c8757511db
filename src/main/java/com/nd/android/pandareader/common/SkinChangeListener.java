/*
 * Two callbacks that bracket each switch: onChangeStart before any view changes, and onChangeEnd
 * after all of them have changed.
 */
package com.nd.android.pandareader.common;

/**
 * Told when a SkinSwitcher starts and ends switching a reader's panels.
 */
public interface SkinChangeListener {

	void onChangeStart();

	void onChangeEnd();
}
