/*
 * Immutable pair of a type code and its words, read through the getters; the array is stored and
 * returned as passed, so callers share it.
 */
package com.nd.android.pandareader.zone.thirdpart;

/**
 * The result of a search task: its type (0 history, 1 added, 2 removed, 3 all removed, 4 hot
 * words, 5 local results, 6 suggestions) and the words.
 */
public final class SearchChangeEvent {
	private final int type;

	private final String[] words;

	public SearchChangeEvent(int type, String[] words) {
		this.type = type;
		this.words = words;
	}

	public int getType() {
		return type;
	}

	public String[] getWords() {
		return words;
	}
}
