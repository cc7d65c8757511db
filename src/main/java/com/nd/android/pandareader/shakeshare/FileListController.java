/*
 * Drives a folder browser used to pick files for sharing: it binds a ListView, moves between
 * folders and keeps the set of selected files. Navigating to a folder starts a FileLoadTask
 * through Wait. The task posts its listing to loadHandler (FileListHandler), which rebuilds items
 * and the adapter, while FileItemClickListener reads and writes the package-visible fields
 * directly. selectedFiles (path to name) and selectedSize persist across navigation, so check
 * marks are restored on each reload. An optional SelectionListener receives the current path, the
 * title and the selected count.
 */
package com.nd.android.pandareader.shakeshare;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.nd.android.pandareader.bookshelf.BookshelfCache;
import com.nd.android.pandareader.browser.filebrowser.FileBrowserHelper;
import com.nd.android.pandareader.browser.iconifiedText.FileEntry;
import com.nd.android.pandareader.common.Wait;
import com.nd.android.pandareader.common.log.TempLogWriter;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareader_ssj.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class FileListController {
	/**
	 * This is the folder being shown; navigateTo leaves it unchanged in search mode.
	 */
	File currentDir;
	/**
	 * This is the folder shown before the last navigation. It is passed to the entry builders,
	 * whose returned name picks the row selected after loading.
	 */
	File previousDir = null;
	Activity activity;
	ListView listView;
	/**
	 * A value of -1 means no row has been selected yet.
	 */
	int selectedIndex = -1;
	FileBrowserHelper fileOpener;
	/**
	 * When true, the next item tap is swallowed and this flag is cleared.
	 */
	boolean ignoreClicks = false;
	/**
	 * This is true while a load or navigation is under way, and item taps are ignored meanwhile.
	 */
	boolean loading = false;
	boolean searchMode;
	/**
	 * These are the rows shown: an optional search title row, then merged folder and file entries.
	 * folderItems and fileItems are the per-kind parts, rebuilt on each load.
	 */
	ArrayList items = new ArrayList();
	ArrayList folderItems = new ArrayList();
	ArrayList fileItems = new ArrayList();
	String searchKeyword = null;
	private boolean ready = false;
	SelectionListener listener = null;
	private String fontDir = null;
	private int viewMode = -1;
	/**
	 * There is no per-file limit unless setMaxFileSize is called.
	 */
	long maxFileSize = Long.MAX_VALUE;
	/**
	 * The default total selection limit is 100 MB, since 104857600 = 100 × 1024 × 1024 bytes.
	 */
	long maxTotalSize = 104857600L;
	long selectedSize = 0L;
	/**
	 * This is raised when a folder load starts and is cleared only through resetWaiting.
	 */
	private boolean waitingForLoad = false;
	HashMap selectedFiles = new HashMap();
	private AdapterView.OnItemClickListener itemClickListener = new FileItemClickListener(this);
	Handler loadHandler = new FileListHandler(this);
	
	public FileListController(Activity activity) {
		this.activity = activity;
		this.fileOpener = FileBrowserHelper.getInstance(this.activity);
		this.fontDir = (File.separator + this.activity.getString(R.string.font));
		this.viewMode = AppSettings.getInstance().getViewMode();
	}
	
	public final void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	/**
	 * Moves to the parent folder unless already at a filesystem root or a top-level storage
	 * folder. At a top-level folder on external app storage, it only saves the path as
	 * last_accessPath in the setting preferences, unless the path lies under the internal data
	 * path.
	 */
	public final void goUp() {
		if (this.currentDir.getParent() == null) {
			// 已处于根目录
		} else {
			if (FileBrowserHelper.isTopLevelDir(this.currentDir)) {
				if (StoragePaths.getAppStorageDir().equals(StoragePaths.externalDir + StoragePaths.getFolderName())) {
					String path = this.currentDir.getAbsolutePath();
					if (!path.toLowerCase().startsWith((StoragePaths.internalDir + StoragePaths.getInternalDataPath()).toLowerCase())) {
						SharedPreferences preferences = this.activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("last_accessPath", path);
						editor.commit();
					}
					System.gc();
				}
			} else {
				navigateTo(this.currentDir.getParentFile());
			}
		}

	}


	/**
	 * Must run before any navigateTo, because navigateTo and the load handler both use listView.
	 * Makes the list transparent, installs the click listener, then loads dir and reports its path
	 * and title.
	 */
	public final void bind(ListView listView, File dir) {
		this.listView = listView;
		this.listView.setDivider(this.activity.getResources().getDrawable(R.color.transparent));
		this.listView.setSelector(this.activity.getResources().getDrawable(R.color.transparent));
		this.listView.setCacheColorHint(this.activity.getResources().getColor(R.color.transparent));
		this.listView.setDividerHeight(0);
		this.listView.setOnItemLongClickListener(null);
		this.listView.setOnItemClickListener(this.itemClickListener);
		this.listView.setSelection(0);
		// currentDir is set before navigateTo, so previousDir becomes dir itself on the first load
		// rather than null.
		this.currentDir = dir;
		navigateTo(dir);
		if (this.listener != null) {
			this.listener.setCurrentPath(this.currentDir.getAbsolutePath());
		}
		if (this.listener != null)
		{
			this.listener.updateTitle(this.currentDir);
		}
	}

	public final void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	public final void navigateTo(File file) {
		if (file != null && file.exists())
		{
			String name = file.getName().toLowerCase();
			// Any file or folder whose name starts with readme is logged as an event.
			if (name.startsWith("readme"))
			{
				/* 统计：打开 readme 文件 */
				TempLogWriter.appendLogLine(27);
			}
			
			if (file.isDirectory()) {
				this.listView.setSelection(-1);
				// previousDir is updated even in search mode, where currentDir stays put.
				this.previousDir = this.currentDir;
				if (!this.searchMode) {
					this.currentDir = file;
				}
				if (this.listener != null) {
					this.listener.setCurrentPath(this.currentDir.getAbsolutePath());
				}
				if (((name.equals((StoragePaths.externalDir + StoragePaths.getFolderName()).toLowerCase() + "/download")) || 
						(name.equals((StoragePaths.internalDir + StoragePaths.getInternalDataPath()).toLowerCase() + "/download")))) 
				{
					/* 统计：打开 download 目录 */
					TempLogWriter.appendLogLine(25);
				}
				else if  (name.equals((StoragePaths.externalDir + StoragePaths.getFolderName()).toLowerCase() + "txt") || 
						(name.equals((StoragePaths.internalDir + StoragePaths.getInternalDataPath()).toLowerCase() + "txt")))
				{
					/* 统计：打开 txt 目录 */
					TempLogWriter.appendLogLine(26);
				}

				this.waitingForLoad = true;
				// waitingForLoad stays true until a caller runs resetWaiting.
				Wait.startWithTask(this.activity, new FileLoadTask(this, file));
				BookshelfCache.refreshFile(file);
			}
			else
			{
				// A plain file is handed to the file opener instead of being listed.
				fileOpener.openFile(file);
			}
			// loading is cleared once the load has been started; FileLoadTask sets it again, and
			// the handler clears it when the result arrives. A null or missing file only shows the
			// toast and leaves loading as it was.
			this.loading = false;
		}
		else
		{
			Toast.makeText(this.activity, R.string.file_not_exist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns the selected paths in HashMap order, or null rather than an empty list when nothing
	 * is selected.
	 */
	public final ArrayList getSelectedPaths() {
		ArrayList paths = null;
		
		if (selectedFiles.size() > 0) {
			paths = new ArrayList();
			
			Iterator iterator = selectedFiles.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				paths.add((String) entry.getKey());
			}
			return paths;
		}
		
		return paths;
	}

	/**
	 * Needs an adapter on listView, so at least one load must have finished.
	 */
	public final void clearSelection() {
		this.selectedFiles.clear();
		Iterator iterator = this.items.iterator();
		while (iterator.hasNext()) {
			FileEntry entry = (FileEntry) iterator.next();
			entry.setChecked(false);
		}
		((BaseAdapter)this.listView.getAdapter()).notifyDataSetChanged();
		if (this.listener != null)
		{
			this.listener.updateSelectedCount();
		}
	}

	public final int getSelectedCount() {
		return selectedFiles.size();
	}
	
	public final boolean isWaitingForLoad() {
		return waitingForLoad;
	}
	
	/**
	 * Clears waitingForLoad and returns the new value, which is always false.
	 */
	public final boolean resetWaiting() {
		return waitingForLoad = false;
	}
}
