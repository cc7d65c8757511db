package com.nd.android.pandareader.bookread.text;

/**
 * A book linked from the reader: its id and its category label (book, magazine or cartoon), from
 * which openBookDetail builds the detail page address.
 */
final class BookLinkInfo {

	String id;

	String category;

	BookLinkInfo(String id, String category) {
		this.id = id;
		this.category = category;
	}
}
