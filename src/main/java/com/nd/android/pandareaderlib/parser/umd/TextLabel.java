/*
 * Holds a chapter title; toString returns it, so the text shows wherever the label is printed.
 */
package com.nd.android.pandareaderlib.parser.umd;

public final class TextLabel {
	private int index;

	private String text;

	public TextLabel(String text) {
		super();

		this.text = text;
		this.index = 0;
	}

	public TextLabel() {
		super();
	}

	public final String getText() {
		return this.text;
	}

	@Override
	public final String toString() {
		return this.text;
	}
}
