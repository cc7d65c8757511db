/*
 * Adapts a BookShelfFileFilter to FileFilter, accepting a file only when classify returns
 * DisplayResult.NeedDisplay for it.
 */
package com.nd.android.pandareader.bookshelf;

import java.io.File;
import java.io.FileFilter;

final class DisplayFileFilter implements FileFilter {
	private final BookShelfFileFilter rules;

	DisplayFileFilter(final BookShelfFileFilter rules) {
		super();
		this.rules = rules;
	}

	@Override  
	public final boolean accept(final File pathName) {
	    return DisplayResult.NeedDisplay == rules.classify(pathName);
	}
}
