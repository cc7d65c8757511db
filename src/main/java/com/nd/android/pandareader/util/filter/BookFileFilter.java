/*
 * A FileFilter for walking folders in a book search: every visible folder passes, and a file
 * passes only when its lowercased name both contains the keyword and ends with one of the endings
 * read from the list_file array resource.
 */
package com.nd.android.pandareader.util.filter;

import android.content.Context;

import com.nd.android.pandareader_ssj.R;

import java.io.File;
import java.io.FileFilter;

/**
 * Takes the book files (of the kinds the shelf lists) whose names hold the keyword, and the
 * folders, so that a search can go down into them.
 */
public final class BookFileFilter implements FileFilter {

	private final String keyword;

	private final String[] bookEndings;

	/** @param keyword the text searched for, in lower case */
	public BookFileFilter(String keyword, Context context) {
		// A null keyword becomes the empty string, which every name contains, so then only the
		// ending decides.
		this.keyword = keyword == null ? "" : keyword.toLowerCase();
		this.bookEndings = context.getResources().getStringArray(R.array.list_file);
	}

	@Override
	public boolean accept(File file) {
		// Folders pass whatever their names, unless hidden, so the search can descend through
		// them.
		if (file.isDirectory()) {
			return !file.isHidden();
		}
		String name = file.getName().toLowerCase();
		if (!name.contains(keyword)) {
			return false;
		}
		// The name is lowercased but the endings are not, so an ending with capitals in the
		// resource never matches.
		for (String ending : bookEndings) {
			if (name.endsWith(ending)) {
				return true;
			}
		}
		return false;
	}
}
