/*
 * The new folder arrives as a path string. A refresh carries no data of its own.
 */
package com.nd.android.pandareader.bookshelf;

/**
 * Told by the shelf's file browser when it shows another folder and when its list is made again.
 */
public interface DirectoryChangeListener {
	void onPathChanged(String path);

	void onListRefreshed();
}
