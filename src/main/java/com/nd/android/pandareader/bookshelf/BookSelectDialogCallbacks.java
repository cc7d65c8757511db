/*
 * Implements BookSelectDialogListener and only keeps a reference to the BookSelectActivity it was
 * built with.
 */
package com.nd.android.pandareader.bookshelf;

final class BookSelectDialogCallbacks implements BookSelectDialogListener {
    final BookSelectActivity activity;

    BookSelectDialogCallbacks(BookSelectActivity bookSelectActivity) {
        this.activity = bookSelectActivity;
    }
}
