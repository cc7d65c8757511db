/*
 * A process-wide, thread-safe record of each online book's favorite state, keyed by the book id
 * and the resource type together.
 */
package com.nd.android.pandareader.zone.state;

import java.util.HashMap;

/**
 * Keeps the favorite state (1 collected, 0 not) the server last gave for an online book, by book
 * id and resource type.
 */
public final class BookStateManager {
	private static final BookStateManager instance = new BookStateManager();

	/**
	 * Keys join the id and type with an underscore: book "123" with type 5 is stored as "123_5".
	 */
	private final HashMap<String, Integer> states = new HashMap<String, Integer>();

	private BookStateManager() {
	}

	public static BookStateManager getInstance() {
		return instance;
	}

	public synchronized void updateState(String bookId, int resType, int state) {
		// A later update for the same book and type replaces the earlier one; a null id is stored
		// under "null_" plus the type.
		states.put(bookId + "_" + resType, state);
	}
}
