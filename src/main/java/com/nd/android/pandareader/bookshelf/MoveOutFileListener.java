package com.nd.android.pandareader.bookshelf;

/**
 * Told when a book is dragged out of a folder of the drag grid.
 */
public interface MoveOutFileListener {
}
