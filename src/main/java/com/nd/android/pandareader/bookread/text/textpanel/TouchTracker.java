/*
 * Holds only its TextDraw. The package constructor ignores its byte argument and calls the private
 * one.
 */
package com.nd.android.pandareader.bookread.text.textpanel;

/**
 * The touch tracker a TextDraw keeps.
 */
final class TouchTracker {

	final TextDraw draw;

	private TouchTracker(TextDraw textDraw) {
		draw = textDraw;
	}

	TouchTracker(TextDraw textDraw, byte unused) {
		this(textDraw);
	}
}
