package com.nd.android.pandareader.bookshelf;

/**
 * Told about the shelf's pages.
 */
public interface ShelfPageListener {
}
