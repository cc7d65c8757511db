package com.nd.android.pandareader.bookshelf;

/**
 * Told when two books of a shelf page swap places.
 */
public interface ShelfSwitchListener {
}
