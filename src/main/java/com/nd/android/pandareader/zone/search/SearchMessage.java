/*
 * Carries a keyword, its suggestion list and the listener through Handler messages between
 * SearchLoader and SearchTask.
 */
package com.nd.android.pandareader.zone.search;

import java.util.ArrayList;

final class SearchMessage {
	public String keyword;
	/**
	 * Null for start messages and for empty-result messages.
	 */
	public ArrayList items;
	public EntryActionListener callback;
	
	public SearchMessage(String keyword, ArrayList items, EntryActionListener callback) {
		this.keyword = keyword;
		this.items = items;
		this.callback = callback;
	}
}
