/*
 * Accepts regular files whose lowercased name ends in one of the endings listed in the resource
 * array. Directories are always rejected, and the case of the file name does not matter.
 */
package com.nd.android.pandareader.bookread.vipimage;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

import java.io.File;
import java.io.FileFilter;

/**
 * The pictures beside the one shown: image files of the folder.
 */
final class DirectoryFileFilter implements FileFilter {
	final VipImage image;

	DirectoryFileFilter(VipImage image) {
		this.image = image;
	}

	@Override
	public final boolean accept(File file) {
		return file.isFile() && ReaderUtils.endsWithAnyOf(file.getName().toLowerCase(), R.array.fileEndingImage);
	}
}
