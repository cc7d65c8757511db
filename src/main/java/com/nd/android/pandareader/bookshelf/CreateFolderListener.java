package com.nd.android.pandareader.bookshelf;

/**
 * Told when books dropped on each other on a shelf page or in the drag grid make a folder.
 */
public interface CreateFolderListener {
}
