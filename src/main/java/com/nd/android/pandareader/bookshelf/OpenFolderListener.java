package com.nd.android.pandareader.bookshelf;

/**
 * Told when a folder of the drag grid opens.
 */
public interface OpenFolderListener {
}
