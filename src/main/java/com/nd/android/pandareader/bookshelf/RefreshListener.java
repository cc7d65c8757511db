package com.nd.android.pandareader.bookshelf;

/**
 * Told when a touch on the drag grid ends.
 */
public interface RefreshListener {
}
