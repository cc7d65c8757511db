package com.nd.android.pandareader.bookshelf;

/**
 * Told when the open folder of the drag grid closes.
 */
public interface CloseFolderListener {
}
