/*
 * Directory-walk filter for the unfinished-books scan. It builds a BookShelfFileFilter from three
 * string arrays in the app resources, and accepts a file or directory only when that filter
 * classifies it as NeedDisplay.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookshelf.DisplayResult;
import com.nd.android.pandareader_ssj.R;

import java.io.File;
import java.io.FileFilter;

/**
 * FileFilter for UnfinishedScanTask
 */
final class ScanFileFilter implements FileFilter {
	
	final UnfinishedScanTask task;
	
    private com.nd.android.pandareader.bookshelf.BookShelfFileFilter filter;

    ScanFileFilter(UnfinishedScanTask task) {
    	
    	this.task = task;
    	
        // The arrays are read once per instance, and each scan makes a new instance in
        // onPreExecute.
        filter = new com.nd.android.pandareader.bookshelf.BookShelfFileFilter(
            ApplicationInit.appContext.getResources().getStringArray(R.array.bookShelfFilter),
            ApplicationInit.appContext.getResources().getStringArray(R.array.bookShelfIncludeFolder),
            ApplicationInit.appContext.getResources().getStringArray(R.array.list_file)
        );
    }
    
    public boolean accept(File pathname) {
        return filter.classify(pathname) == DisplayResult.NeedDisplay;
    }
}
