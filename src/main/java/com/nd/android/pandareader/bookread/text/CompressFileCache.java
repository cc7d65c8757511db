/*
 * Keeps one archive handle for the most recently requested path, so repeated requests for the same
 * path reuse it instead of building a new one through CompressFileFactory, and any different path
 * replaces the single cached entry.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.browser.compressfile.CompressFile;
import com.nd.android.pandareader.browser.compressfile.CompressFileFactory;
import com.nd.android.pandareaderlib.util.LogUtils;

final class CompressFileCache {
	
	final ViewerActivity activity;

	public CompressFileCache(ViewerActivity activity) {
		this.activity = activity;
		compressFile = null;
		compressFilePath = "";
	}
	
	private CompressFile compressFile;
	private String compressFilePath;
	
	public CompressFile getCompressFile(
		String fullPath) {
		// A hit needs a non-empty path equal to the stored one and a non-null handle, so an empty
		// path never hits, and a null left by the previous creation is created again on the next
		// call for that path.
		if (fullPath.length() != 0 && compressFilePath.equals(fullPath) && (null != compressFile)) {
			LogUtils.info("get CompressFile" + fullPath);
			return compressFile;
		} else {

			compressFile = CompressFileFactory.create(fullPath);
			compressFilePath = fullPath;
			return compressFile;
		}
	}
}
