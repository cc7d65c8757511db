/*
 * Three separate notifications, so a listener can refresh just the selected count, the title for
 * the folder shown, or the path text.
 */
package com.nd.android.pandareader.shakeshare;

import java.io.File;

/**
 * Told by FileListController when the selection or the folder shown changes.
 */
interface SelectionListener {
	void updateSelectedCount();

	void updateTitle(File curFolder);

	void setCurrentPath(String path);
}
