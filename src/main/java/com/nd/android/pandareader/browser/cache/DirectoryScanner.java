/*
 * Searches a directory tree for book files on a background thread. scan() queues the top-level
 * entries and starts a ScanThread, which drains the shared pending list and reports each file the
 * BookFileFilter accepts to the listener. cancel() sets a flag that the thread checks before
 * taking each entry.
 */
package com.nd.android.pandareader.browser.cache;

import android.content.Context;

import com.nd.android.pandareader.util.filter.BookFileFilter;

import java.io.File;
import java.util.ArrayList;

public final class DirectoryScanner {
	private File directory = null;
	private String keyword = null;
	DirectoryScanListener listener = null;
	ArrayList pending = new ArrayList();
	boolean cancelled = false;
	BookFileFilter fileFilter = null;

	public DirectoryScanner(File dir, String key, DirectoryScanListener scanListener, Context context) {
		directory = dir;
		keyword = key;
		// The key must not be null; it is lowercased before the filter receives it.
		keyword = keyword.toLowerCase();
		listener = scanListener;
		fileFilter = new BookFileFilter(keyword,context);
	}

	public final void scan() {
		// listFiles() returns null for an unreadable directory, in which case nothing is queued.
		File[] arr = directory.listFiles();
		if (arr != null)
			for (int i = 0; i < arr.length; i++)
				pending.add(arr[i]);

		(new ScanThread(this)).start();
	}

	public final void cancel() {
		cancelled = true;
	}
}
