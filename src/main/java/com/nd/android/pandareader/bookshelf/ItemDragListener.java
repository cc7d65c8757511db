package com.nd.android.pandareader.bookshelf;

/**
 * Told about a book dragged on the shelf.
 */
public interface ItemDragListener {
}
