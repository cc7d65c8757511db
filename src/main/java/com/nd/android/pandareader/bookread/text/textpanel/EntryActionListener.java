package com.nd.android.pandareader.bookread.text.textpanel;

/**
 * Turns a page in scroll mode: the text moves by one screen less one line, so the last line read
 * stays in view. As prevPage and nextPage call it, direction 1 goes back and -1 goes forward.
 */
final class EntryActionListener {

	final TextDraw draw;

	private EntryActionListener(TextDraw textDraw) {
		draw = textDraw;
	}

	EntryActionListener(TextDraw textDraw, byte unused) {
		this(textDraw);
	}

	final void turnPage(int direction) {
		float step = draw.viewHeight - draw.lineHeight - draw.lineSpacing;
		if (step <= 0) {
			return;
		}
		draw.scrollByDelta(direction > 0 ? -step : step);
		draw.invalidate();
	}
}
