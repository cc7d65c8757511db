/*
 * Applies folder loads to the controller's list on the handler's thread. Message 7030 reloads the
 * current folder, or the external storage root in search mode. Message 7040 carries the File[]
 * from FileLoadTask. It rebuilds the controller's items, restores check marks from selectedFiles,
 * installs a new adapter and selects the matching row.
 */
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

final class FileListHandler extends Handler {
	final FileListController controller;
	
	FileListHandler(FileListController controller) {
		this.controller = controller;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// Re-navigating starts another FileLoadTask, which answers with 7040.
		case 7030:
			File dir;
			if (this.controller.searchMode) {
				dir = new File(StoragePaths.externalDir);
			} else {
				dir = this.controller.currentDir;
			}
			this.controller.navigateTo(dir);
			break;
		case 7040:
			// Clearing loading here re-enables taps once results arrive.
			this.controller.loading = false;
			
			File[] files = (File[])msg.obj;
			int selected = 0;
			
			this.controller.folderItems.clear();
			this.controller.fileItems.clear();
			this.controller.items.clear();
			
			// In search mode a title row with the hit count goes first, which is why the click
			// listener treats position 0 specially.
			if (this.controller.searchMode) {
				int count = files.length;
				String title = this.controller.activity.getString(R.string.title_hint_result, new Object[] { Integer.valueOf(count), "" });
				FileEntry fileItem = new FileEntry(null, title, null);
				this.controller.items.add(fileItem);
			} else if (this.controller.listener != null) {
				this.controller.listener.updateTitle(this.controller.currentDir);
			}

			ArrayList fileList = new ArrayList();
			ArrayList dirList = new ArrayList();
			
			// Search results are classified relative to the app storage folder instead of
			// currentDir.
			FileBrowserHelper.classifyFiles(this.controller.searchMode ? 
					new File(StoragePaths.getAppStorageDir())
					: this.controller.currentDir, files, fileList, dirList);
			
			// Each builder also returns a name used below to choose the selected row; a non-empty
			// folder name wins over a file name.
			String selectedDirName = FileBrowserHelper.buildDirEntries(dirList, this.controller.folderItems, this.controller.previousDir);
			String selectedFileName = FileBrowserHelper.buildFileEntries(fileList, this.controller.fileItems, this.controller.previousDir);
			
			// 恢复已选中文件的勾选状态
			if ((this.controller.fileItems != null) && (this.controller.selectedFiles != null))
			{
				int index = 0;
				
				while (true) {
					if (index >= this.controller.fileItems.size())
					{
						break;
					}
					// Any listed file whose path is in selectedFiles is shown checked again, so
					// selections survive navigation.
					if (this.controller.selectedFiles.containsKey(((FileEntry)this.controller.fileItems.get(index)).getPath()))
					{
						((FileEntry)this.controller.fileItems.get(index)).setChecked(true);
					}
					index += 1;
				}
			}
			FileBrowserHelper.mergeEntries(this.controller.items, this.controller.fileItems, this.controller.folderItems);

			String selectedName = null;
			if (!TextUtils.isEmpty(selectedDirName)) {
				selectedName = selectedDirName;
			} else if (!TextUtils.isEmpty(selectedFileName)) {
				selectedName = selectedFileName;
			}
			
			// When no row matches and indexOfEntry gives -1, row 0 is selected.
			int position = FileBrowserHelper.indexOfEntry(this.controller.items, selectedName);
			// A fresh adapter is built on every load rather than updating the old one.
			FileListAdapter fileListAdapter = new FileListAdapter(this.controller.activity, true);
			fileListAdapter.setFiles(this.controller.items);
			this.controller.listView.setAdapter(fileListAdapter);
			
			if (position != -1) {
				selected = position;
			}
			this.controller.selectedIndex = selected;
			this.controller.listView.setSelection(selected);
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
