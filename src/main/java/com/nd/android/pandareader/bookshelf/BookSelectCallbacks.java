/*
 * Implements BookSelectListener and only keeps the BookSelectActivity passed to its constructor.
 */
package com.nd.android.pandareader.bookshelf;

final class BookSelectCallbacks implements BookSelectListener {
    final BookSelectActivity activity;

    BookSelectCallbacks(BookSelectActivity bookSelectActivity) {
        this.activity = bookSelectActivity;
    }
}
