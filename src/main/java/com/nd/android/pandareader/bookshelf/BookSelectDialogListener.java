package com.nd.android.pandareader.bookshelf;

/**
 * Told about touches on the book picker's dialogs.
 */
public interface BookSelectDialogListener {
}
