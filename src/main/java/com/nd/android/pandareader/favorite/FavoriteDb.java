/*
 * Adds getFavorite, which returns findByPath's result: the newest live history row for the path,
 * or null when there is none or the store is closed.
 */
package com.nd.android.pandareader.favorite;

import com.nd.android.pandareader.favorite.model.FavoriteItem;

/**
 * The reading history store as the download opener calls it.
 */
public class FavoriteDb extends FavoriteStore {

	/** The live reading record of the file, or null. */
	public final FavoriteItem getFavorite(String path) {
		return findByPath(path);
	}
}
