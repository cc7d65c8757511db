/*
 * Handler bound to the looper of the thread that creates it, holding its TextDraw. It does no
 * message handling of its own.
 */
package com.nd.android.pandareader.bookread.text.textpanel;

import android.os.Handler;

/**
 * The page-turn handler a TextDraw keeps on the UI thread.
 */
final class PageTurnHandler extends Handler {

	final TextDraw draw;

	PageTurnHandler(TextDraw textDraw) {
		super();
		draw = textDraw;
	}
}
