/*
 * One row of the search list: its kind and the text it shows, fixed at creation.
 */
package com.nd.android.pandareader.zone.search;

/**
 * One row of the search list: 1 a history keyword, 2 a suggested keyword, 3 the entry that clears
 * the history.
 */
final class SearchItem {
	final int type;
	final String text;

	SearchItem(int type, String text) {
		this.type = type;
		this.text = text;
	}
}
