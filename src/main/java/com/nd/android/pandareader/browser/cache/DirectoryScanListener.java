/*
 * A path-only callback: a found file arrives as a String path, and the end of the scan as a call
 * with no arguments.
 */
package com.nd.android.pandareader.browser.cache;

/**
 * Told by DirectoryScanner of each matching file and of the end of the scan.
 */
public interface DirectoryScanListener {
	void onFileFound(String path);

	void onScanFinished();
}
