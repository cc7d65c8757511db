/*
 * Marks the magnifier popup as showing and shows it at the view's left and top plus the magnifier
 * offset. Without a popup or a position it does nothing.
 */
package com.nd.android.pandareader.bookread.text.textpanel;

import android.view.Gravity;

/**
 * Shows the magnifier popup at its current position. TextDraw posts it 200 ms after a press and
 * cancels it again on release, so the popup appears only for a held press.
 */
final class HidePopupTask implements Runnable {

	final TextDraw draw;

	HidePopupTask(TextDraw textDraw) {
		draw = textDraw;
	}

	@Override
	public final void run() {
		if (draw.popupWindow == null || draw.magnifierPosition == null) {
			return;
		}
		draw.popupShowing = true;
		// Showing needs the view to be attached to a window. A popup already on screen is not
		// moved, although the flag is still set.
		if (!draw.popupWindow.isShowing() && draw.getWindowToken() != null) {
			draw.popupWindow.showAtLocation(draw, Gravity.NO_GRAVITY, draw.getLeft() + draw.magnifierPosition.x,
					draw.getTop() + draw.magnifierPosition.y);
		}
	}
}
