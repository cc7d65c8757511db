/*
 * Touch hook on the file list that clears the floating option menu and the search panel at the
 * start of each gesture.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the list closes the option menu and the search panel; the list still gets it.
 */
final class ItemTouchListener implements View.OnTouchListener {
	final FileBrowser browser;

	ItemTouchListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Only the first contact of a gesture acts, so moves and lifts of the same touch do
		// nothing here.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (browser.optionMenu != null && browser.optionMenu.isShowing()) {
				browser.optionMenu.hide();
			}
			FileBrowser.hideSearchPanel(browser);
		}
		// False leaves the event unconsumed, so taps, long presses and scrolling still reach the
		// list.
		return false;
	}
}
