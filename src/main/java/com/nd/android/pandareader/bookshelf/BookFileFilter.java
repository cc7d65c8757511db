/*
 * Accepts a file when its lower-cased name ends with any suffix from the list_file string array,
 * so entries must be lower case to match; an empty array rejects everything.
 */
package com.nd.android.pandareader.bookshelf;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_ssj.R;

import java.io.File;
import java.io.FileFilter;

final class BookFileFilter implements FileFilter {
	private String[] includeFiles;

	BookFileFilter() {
		this.includeFiles = ApplicationInit.appContext.getResources().
				getStringArray(R.array.list_file);
	}

	@Override
	public final boolean accept(final File pathName) {
		boolean valid = false;
		for (int i = 0; i < this.includeFiles.length; i++) {
			// Directories are not treated specially: a folder whose name ends with a listed suffix
			// is accepted too.
			if (pathName.getName().toLowerCase().endsWith(includeFiles[i])) {
				valid = true;
				break;
			}
		}
		return valid;		
	}
}
