/*
 * Archive entry filter that accepts an entry when ViewerActivity.isSupportedEntry accepts its
 * name, and it serves both filter interfaces that it implements.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.util.zip.EntryFilter;
import com.nd.android.pandareader.util.zip.IZipEntryNameFilter;

/**
 * IZipEntryNameFilter实现类
 */
final class EntryNameFilter implements IZipEntryNameFilter, EntryFilter {
	
	final ViewerActivity activity;
	
	EntryNameFilter(ViewerActivity activity) {
		this.activity = activity;
	}
	
    public boolean accept(b.a.b.a.r entry) {
        String name = entry.getName();
        return ViewerActivity.isSupportedEntry(name);
    }
}
