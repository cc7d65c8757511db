/*
 * Mutable holder of a note id and the x and y where its icon was drawn. All three stay zero until
 * they are set.
 */
package com.nd.android.pandareader.bookread.text.readfile;

/**
 * A note icon drawn on a page: the note's id and where its icon was drawn, for hit tests on taps.
 */
final class NoteMark {

	private int noteId;
	private int x;
	private int y;

	NoteMark() {
	}

	final int getNoteId() {
		return noteId;
	}

	final void setNoteId(int noteId) {
		this.noteId = noteId;
	}

	final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	final int getX() {
		return x;
	}

	final int getY() {
		return y;
	}
}
