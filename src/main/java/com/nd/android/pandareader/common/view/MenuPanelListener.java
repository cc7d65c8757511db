/*
 * Callback pair that a SlidingMenuController calls once its open or close move has finished.
 */
package com.nd.android.pandareader.common.view;

/**
 * Told when the sliding menu panel opens and closes.
 */
public interface MenuPanelListener {

	void onMenuOpened();

	void onMenuClosed();
}
