/*
 * Empty state holder of a TextDraw, with no fields or behaviour.
 */
package com.nd.android.pandareader.bookread.text;

/**
 * The text state a TextDraw keeps.
 */
public final class TextState {

	public TextState() {
	}
}
