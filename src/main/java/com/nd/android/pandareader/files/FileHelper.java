/*
 * Returns the File for a path only when the path is non-null and something exists there; a null
 * path or a missing file gives null, typed as Object.
 */
package com.nd.android.pandareader.files;

import java.io.File;

/**
 * File facts for lists of books to share.
 */
public final class FileHelper {

	/** The file at path, or null when there is none. */
	public static Object getFileInfo(String path) {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		return file.exists() ? file : null;
	}
}
