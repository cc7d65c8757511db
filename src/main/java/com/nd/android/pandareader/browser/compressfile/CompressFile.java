/*
 * Abstract reader for one archive path: subclasses list its files and extract an entry by name,
 * listEntryNames gives null unless overridden, and mode defaults to 2.
 */
package com.nd.android.pandareader.browser.compressfile;

import java.util.ArrayList;

public abstract class CompressFile {
	protected int mode = 2;
	protected String path = null;

	public CompressFile(String path) {
		this.path = path;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final int getMode() {
		return mode;
	}

	public abstract ArrayList listFiles();
	public abstract String extractFile2(String entryName, boolean flag);
	public ArrayList listEntryNames() {
		return null;
	}
}
