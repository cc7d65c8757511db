package com.nd.android.pandareader.bookshelf;

/**
 * Tells the drag grid which of its children to pass over.
 */
public interface IgnoreSubViewsListener {
}
