package com.nd.android.pandareader.bookshelf;

/**
 * Tells the drag grid whether an item is a folder.
 */
public interface FolderItemListener {
}
