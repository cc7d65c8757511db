/*
 * Accepts only existing directories whose absolute path does not begin with any write path
 * resolved from the bookShelfFilter string array.
 */
package com.nd.android.pandareader.bookshelf;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareader_ssj.R;

import java.io.File;
import java.io.FileFilter;

final class DirectoryFilter implements FileFilter {
	private String[] excludeFolders;

	DirectoryFilter() {
		this.excludeFolders = ApplicationInit.appContext.getResources().getStringArray(
				R.array.bookShelfFilter);
	}

	@Override
	public final boolean accept(final File pathName) {
		boolean isAccept = pathName != null && pathName.exists()
				&& pathName.isDirectory();
		if (isAccept) {
			for (int i = 0; i < this.excludeFolders.length; i++) {
				// The prefix test also excludes every nested folder under an excluded root, and a
				// sibling whose name merely extends the root's name.
				if (pathName.getAbsolutePath().startsWith(
						StoragePaths.resolveWritePath(this.excludeFolders[i]))) {
					isAccept = false;
					break;
				}
			}
		}
    return isAccept;
  }
}
