/*
 * Handler bound to its creator's looper. Messages 0 and 1 both only invalidate the TextDraw, and
 * any other code goes to the default Handler handling.
 */
package com.nd.android.pandareader.bookread.text.textpanel;

import android.os.Handler;
import android.os.Message;

/**
 * Redraws the text on the UI thread for its loaders: message 0 after the scroll offset moved,
 * message 1 once loading has ended.
 */
final class PreloadHandler extends Handler {

	final TextDraw draw;

	PreloadHandler(TextDraw textDraw) {
		super();
		draw = textDraw;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
		case 1:
			draw.invalidate();
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
