/*
 * A lazily made singleton whose loadBooks only asks BookshelfCache to reload; the instance itself
 * keeps no state.
 */
package com.nd.android.pandareader.util.shelf;

import com.nd.android.pandareader.bookshelf.BookshelfCache;

/**
 * Loads the shelf's books from the shelf database into its cache.
 */
public final class ShelfManager {

	private static ShelfManager instance;

	public static synchronized ShelfManager getInstance() {
		if (instance == null) {
			instance = new ShelfManager();
		}
		return instance;
	}

	/** Reloads the shelf cache; the page size only says how many the shelf shows at first. */
	public static void loadBooks(ShelfManager manager, int pageSize) {
		// Neither the manager nor the page size is read; the reload is the whole effect.
		BookshelfCache.reloadCache();
	}
}
