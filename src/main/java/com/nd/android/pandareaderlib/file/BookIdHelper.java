/*
 * Finds the first path segment named download, ignoring case, and parses the segment after it as
 * the id.
 */
package com.nd.android.pandareaderlib.file;

import java.io.File;

/**
 * The id of a downloaded book, which names its folder under /download/.
 */
public final class BookIdHelper {

	/** The numeric name of the folder under "download" the path lies in, or -1. */
	public static int getBookId(String absolutePath) {
		if (absolutePath == null) {
			return -1;
		}
		// A backslash separator must be escaped for split's regular expression; a slash needs no
		// escape.
		String[] parts = absolutePath.split(File.separator.equals("\\") ? "\\\\" : File.separator);
		for (int i = 0; i + 1 < parts.length; i++) {
			if ("download".equalsIgnoreCase(parts[i])) {
				try {
					// For example, /sdcard/x/Download/1234/a.txt gives 1234. A non-numeric segment
					// gives -1 at once, without looking for a later download segment.
					return Integer.parseInt(parts[i + 1]);
				} catch (NumberFormatException e) {
					return -1;
				}
			}
		}
		return -1;
	}
}
