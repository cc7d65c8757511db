/*
 * Runs on confirm with the File fixed when the listener was built. After closing the dialog it
 * applies the top-level folder guard, deletes depth-first, and posts 7030 so the handler lists the
 * folder again.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.content.DialogInterface;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;

import java.io.File;

/**
 * Deletes the file or folder (with what it holds) and lists the folder again; the library folder
 * and the top-level folders are refused.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final FileBrowser browser;
	private final File file;

	DeleteConfirmListener(FileBrowser browser, File file) {
		this.browser = browser;
		this.file = file;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (file.isDirectory() && FileBrowserHelper.isTopLevelDir(file)) {
			ToastUtil.show(R.string.operate_delete_fail);
			return;
		}
		if (!delete(file)) {
			ToastUtil.show(R.string.operate_delete_fail);
		}
		// 7030 is sent even after a failure, so any children already removed drop out of the list.
		browser.handler.sendEmptyMessage(7030);
	}

	/**
	 * Children go first because File.delete refuses a non-empty directory, and only the top file's
	 * result decides the toast. For a plain file listFiles returns null, so it is deleted
	 * directly.
	 */
	private static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}
}
