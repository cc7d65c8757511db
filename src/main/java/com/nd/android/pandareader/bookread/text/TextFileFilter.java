/*
 * Accepts only regular files whose lower-cased name ends with one of the extensions in the text or
 * HTML ending arrays; directories and other non-files are rejected before the name is checked.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader_ssj.R;

import java.io.File;
import java.io.FileFilter;

/**
 * 只接受文本和HTML文件的过滤器
 */
final class TextFileFilter implements FileFilter {
	
	final ViewerActivity activity;
	
	TextFileFilter(ViewerActivity activity) {
		this.activity = activity;
	}
	
    public boolean accept(File pathname) {
        if (!pathname.isFile()) {
            return false;
        }

        String filename = pathname.getName().toLowerCase();
        return (ViewerActivity.endsWithAnyType(filename, 
            new int[] {R.array.fileEndingText, R.array.fileEndingHTML}));
    }
}
