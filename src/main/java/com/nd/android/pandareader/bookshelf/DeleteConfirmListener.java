/*
 * Runs once a deletion is confirmed. It refuses category folders that still have a download task,
 * the app storage folder and its ancestors, top-level folders and read-only files; otherwise it
 * starts a DeleteThread. The thread gets this listener, which carries the browser and the target
 * file.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.DialogInterface;
import android.os.RemoteException;
import android.widget.Toast;

import com.nd.android.pandareader.browser.filebrowser.FileBrowserHelper;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.widget.dialog.LoadingDialog;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareader_ssj.R;

import java.io.File;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final BookshelfFileBrowser owner;
	final File target;

	DeleteConfirmListener(BookshelfFileBrowser bookshelfFileBrowser, File file) {
		owner = bookshelfFileBrowser;
		target = file;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		LoadingDialog waitingDialog = new LoadingDialog(owner.activity);
		waitingDialog.setMessage(owner.activity.getString(R.string.filedeleteprogresslabel));
		waitingDialog.setIndeterminate(true);
		waitingDialog.setCancelable(true);

		String path = target.getAbsolutePath();

		if (target.isDirectory()) {
			String dirName = target.getName();
			// A folder named after one of the four category labels is refused while the download
			// manager reports a task under that name. A RemoteException from that query is logged
			// and the deletion goes ahead.
			if (dirName.equals(owner.activity.getString(R.string.label_novel))
					|| dirName.equals(owner.activity.getString(R.string.label_cartoon))
					|| dirName.equals(owner.activity.getString(R.string.label_magazine))
					|| dirName.equals(owner.activity.getString(R.string.label_book))) {
				if (owner.downloadManager != null) {
					try {
						if (owner.downloadManager.hasTask(dirName)) {
							Toast.makeText(owner.activity, owner.activity.getString(R.string.hint_dirinused), Toast.LENGTH_LONG)
									.show();
							return;
						}
					} catch (RemoteException remoteexception) {
						LogUtils.error(remoteexception);
					}
				}
			} else if (StoragePaths.getAppStorageDir().startsWith(path)
					|| FileBrowserHelper.isTopLevelDir(target)) {
				// Any other folder is refused when the app storage path starts with its path, e.g.
				// the storage folder itself or its parent, or when FileBrowserHelper treats it as
				// top level.
				ToastUtil.show(R.string.operate_delete_fail);
				return;
			}
		} else {
			// A plain file is refused when File.canWrite returns false.
			if (!target.canWrite()) {
				ToastUtil.show(R.string.operate_delete_read_only);
				return;
			}
		}

		Thread delThread = new DeleteThread(this);

		// The thread starts only while longPressPosition still indexes entries; otherwise an error
		// toast shows and nothing is deleted.
		if (owner.longPressPosition >= 0
				&& owner.longPressPosition < owner.entries.size()) {
			delThread.start();
		} else {
			Toast.makeText(owner.activity, R.string.operation_error, Toast.LENGTH_LONG).show();
		}
	}

}
