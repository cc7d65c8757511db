/*
 * Immutable search hit. toString returns the context text, so a list adapter that shows items
 * through toString displays that text.
 */
package com.nd.android.pandareader.bookread.text.search;

/**
 * One match of a search in the book: the file position of the block it was found in, the
 * character index within that block, and the text around it for the result list.
 */
public final class SearchResult {

	public final long location;

	public final int index;

	public final String text;

	public SearchResult(long location, int index, String text) {
		this.location = location;
		this.index = index;
		this.text = text;
	}

	@Override
	public final String toString() {
		return text;
	}
}
