/*
 * Compares the lowercased absolute path against each lowercased ending, so case never matters. A
 * leading dot in the name is checked before anything else. Folder rules run in order: the excluded
 * list wins over the included one, and a folder in neither list is shown.
 */
package com.nd.android.pandareader.bookshelf;

import java.io.File;
import java.util.Locale;

/**
 * Decides what the shelf shows of its folder: folders whose path ends in one of the excluded
 * folders and hidden entries are left out, the contents of the included folders are shown in their
 * place, and files are shown when their name ends in one of the book endings.
 */
public final class BookShelfFileFilter {

	private final String[] excludeFolders;

	private final String[] includeFolders;

	private final String[] bookEndings;

	public BookShelfFileFilter(String[] excludeFolders, String[] includeFolders, String[] bookEndings) {
		this.excludeFolders = excludeFolders;
		this.includeFolders = includeFolders;
		this.bookEndings = bookEndings;
	}

	private static boolean endsWithAny(String path, String[] endings) {
		if (endings != null) {
			for (String ending : endings) {
				// An ending matches wherever it closes the path, so "abc" matches both /x/abc and
				// /x/zabc.
				if (ending != null && path.endsWith(ending.toLowerCase(Locale.ENGLISH))) {
					return true;
				}
			}
		}
		return false;
	}

	public final DisplayResult classify(File file) {
		// The dot check comes before the folder check, so hidden folders are dropped as well as
		// hidden files.
		if (file == null || file.getName().startsWith(".")) {
			return DisplayResult.NoNeed;
		}
		String path = file.getAbsolutePath().toLowerCase(Locale.ENGLISH);
		if (file.isDirectory()) {
			if (endsWithAny(path, excludeFolders)) {
				return DisplayResult.NoNeed;
			}
			if (endsWithAny(path, includeFolders)) {
				return DisplayResult.NoDisplayButInclude;
			}
			return DisplayResult.NeedDisplay;
		}
		// Files are judged only by their ending. Example: with the ending .txt, /sd/A.TXT is shown
		// because its path lowercases to /sd/a.txt.
		return endsWithAny(path, bookEndings) ? DisplayResult.NeedDisplay : DisplayResult.NoNeed;
	}

	public final DisplayResult evaluate(File file) {
		return classify(file);
	}
}
