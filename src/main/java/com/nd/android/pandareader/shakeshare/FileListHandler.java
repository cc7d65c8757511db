package com.nd.android.pandareader.shakeshare;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nd.android.pandareader.browser.filebrowser.FileBrowserHelper;
import com.nd.android.pandareader.browser.iconifiedText.FileEntry;
import com.nd.android.pandareader.browser.iconifiedText.FileListAdapter;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareader_ssj.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Runs on the UI thread. 7030 reloads the current location, or in search mode the external root;
 * 7040 carries the File[] from FileLoadTask and rebuilds the list.
 */
final class FileListHandler extends Handler {
	final FileListController controller;
	
	FileListHandler(FileListController paramFileListController) {
		this.controller = paramFileListController;
	}

	@Override
	public final void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
		case 7030:
			File localFile;
			if (this.controller.searchMode) {
				localFile = new File(StoragePaths.externalDir);
			} else {
				localFile = this.controller.currentDir;
			}
			this.controller.navigateTo(localFile);
			break;
		case 7040:
			this.controller.loading = false;
			
			File[] arrayOfFile = (File[])paramMessage.obj;
			int i = 0;
			
			this.controller.folderItems.clear();
			this.controller.fileItems.clear();
			this.controller.items.clear();
			
			// In search mode the first item is a header showing the result count, which is why
			// clicks on row 0 are ignored.
			if (this.controller.searchMode) {
				int j = arrayOfFile.length;
				String str = this.controller.activity.getString(R.string.title_hint_result, new Object[] { Integer.valueOf(j), "" });
				FileEntry fileItem = new FileEntry(null, str, null);
				this.controller.items.add(fileItem);
			} else if (this.controller.listener != null) {
				this.controller.listener.updateTitle(this.controller.currentDir);
			}

			ArrayList localArrayList1 = new ArrayList();
			ArrayList localArrayList2 = new ArrayList();
			
			FileBrowserHelper.classifyFiles(this.controller.searchMode ? 
					new File(StoragePaths.getAppStorageDir())
					: this.controller.currentDir, arrayOfFile, localArrayList1, localArrayList2);
			
			String str1 = FileBrowserHelper.buildDirEntries(localArrayList2, this.controller.folderItems, this.controller.previousDir);
			String str2 = FileBrowserHelper.buildFileEntries(localArrayList1, this.controller.fileItems, this.controller.previousDir);
			
			// 恢复已选中文件的勾选状态
			if ((this.controller.fileItems != null) && (this.controller.selectedFiles != null))
			{
				int m = 0;
				
				while (true) {
					if (m >= this.controller.fileItems.size())
					{
						break;
					}
					if (this.controller.selectedFiles.containsKey(((FileEntry)this.controller.fileItems.get(m)).getPath()))
					{
						((FileEntry)this.controller.fileItems.get(m)).setChecked(true);
					}
					m += 1;
				}
			}
			FileBrowserHelper.mergeEntries(this.controller.items, this.controller.fileItems, this.controller.folderItems);

			String filePath = null;
			if (!TextUtils.isEmpty(str1)) {
				filePath = str1;
			} else if (!TextUtils.isEmpty(str2)) {
				filePath = str2;
			}
			
			// Selects the row matching the path returned by the fill helpers, preferring the
			// folder one, so returning from a folder lands on it; row 0 is used when neither path
			// is found.
			int position = FileBrowserHelper.indexOfEntry(this.controller.items, filePath);
			FileListAdapter fileListAdapter = new FileListAdapter(this.controller.activity, true);
			fileListAdapter.setFiles(this.controller.items);
			this.controller.listView.setAdapter(fileListAdapter);
			
			if (position != -1) {
				i = position;
			}
			this.controller.selectedIndex = i;
			this.controller.listView.setSelection(i);
			break;
		default:
			super.handleMessage(paramMessage);
		}
	}
}
