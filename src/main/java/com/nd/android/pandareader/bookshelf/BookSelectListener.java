package com.nd.android.pandareader.bookshelf;

/**
 * Told about flings on the book picker's pages.
 */
public interface BookSelectListener {
}
