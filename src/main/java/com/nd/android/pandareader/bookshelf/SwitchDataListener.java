package com.nd.android.pandareader.bookshelf;

/**
 * Told when the drag grid swaps two items.
 */
public interface SwitchDataListener {
}
