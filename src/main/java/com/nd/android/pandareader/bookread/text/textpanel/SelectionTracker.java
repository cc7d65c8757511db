/*
 * Holds only its TextDraw. The package constructor ignores its byte argument and delegates to the
 * private one.
 */
package com.nd.android.pandareader.bookread.text.textpanel;

/**
 * The selection tracker a TextDraw keeps.
 */
final class SelectionTracker {

	final TextDraw draw;

	private SelectionTracker(TextDraw textDraw) {
		draw = textDraw;
	}

	SelectionTracker(TextDraw textDraw, byte unused) {
		this(textDraw);
	}
}
