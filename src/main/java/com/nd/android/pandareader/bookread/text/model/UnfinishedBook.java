/*
 * Immutable pair that names a book left unfinished through one of two sources. The constructor
 * does not check which of the two references is set.
 */
package com.nd.android.pandareader.bookread.text.model;

import com.nd.android.pandareader.favorite.model.FavoriteItem;

import java.io.File;

/**
 * A book not read to the end: either a reading-history entry (favoriteItem) or a file found on the
 * storage (file); the other one is null.
 */
public final class UnfinishedBook {

	public final FavoriteItem favoriteItem;

	public final File file;

	public UnfinishedBook(FavoriteItem favoriteItem, File file) {
		this.favoriteItem = favoriteItem;
		this.file = file;
	}
}
