package com.nd.android.pandareader.bookshelf;

/**
 * Told when books dropped on each other in the drag grid make a folder.
 */
public interface CreateFolderListener {
}
