/*
 * Drives the bookshelf's file list. It fills a ListView with FileEntry rows for a directory, opens
 * a file or enters a folder on tap, and on long press offers transfer into app storage, rename,
 * new folder, delete and a file action through dialogs. attachListView has to run first: it stores
 * the ListView and loads the first directory through navigateTo, which hands listing to an
 * OpenDirectoryTask on the activity's waiting screen. showFileList rebuilds entries and the
 * adapter from a file array. Listeners and tasks reach back into the package-visible state here:
 * entries, currentDir, previousDir, longPressPosition and the busy flag.
 */
package com.nd.android.pandareader.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.browser.filebrowser.FileBrowser;
import com.nd.android.pandareader.browser.filebrowser.FileBrowserHelper;
import com.nd.android.pandareader.browser.iconifiedText.FileEntry;
import com.nd.android.pandareader.browser.iconifiedText.FileListAdapter;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.log.TempLogWriter;
import com.nd.android.pandareader.common.widget.dialog.CustomDialog;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.download.DownloadHelper;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.StringUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareader_ssj.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookshelfFileBrowser {
	BaseActivity activity;

	File[] selectedFiles;

	/**
	 * Rows shown in the list, as FileEntry objects; in library mode index 0 is a result-count
	 * header row, not a file.
	 */
	ArrayList entries = new ArrayList();

	ListView listView;
	CustomDialog dialog = null;
	FileBrowserHelper browserHelper;

	File currentDir;
	File previousDir = null;

	List items;

	/**
	 * Row to select again after a reload; it is set by openItem before navigating and by
	 * showFileList, and stays -1 until then.
	 */
	int selectedPosition = -1;
	/**
	 * Row hit by the last long press; the operation dialogs and the delete confirmation read
	 * entries at this index.
	 */
	int longPressPosition = 0;
	boolean inLongPress = false;
	/**
	 * openItem sets this and navigateTo clears it on each of its return paths, so taps are ignored
	 * while a navigation is underway.
	 */
	boolean busy = false;
	private boolean refreshPending = false;
	boolean isLibraryMode;
	String pathFilter = null;

	/**
	 * Once disableRefresh sets this, loadFiles stops calling onListRefreshed.
	 */
	private boolean refreshDisabled = false;
	DownloadHelper downloadManager;
	DirectoryChangeListener callback = null;

	String appFolderName = StoragePaths.getFolderName();

	public BookshelfFileBrowser(BaseActivity baseActivity) {
		activity = baseActivity;
		browserHelper = FileBrowserHelper.getInstance(activity);
	}
	
	private AdapterView.OnItemLongClickListener longClickListener = new BookshelfLongClickListener(this);

	private AdapterView.OnItemClickListener clickListener = new BookshelfItemClickListener(this);

	Handler handler = new BookshelfFileHandler(this);

	// 部分操作列表需要修正所选项的序号
	static int adjustOperationIndex(int resId, int index) {
		// Shifts positions from fileoperations_1 and fileoperations_3 up by one, e.g. position 0
		// in either becomes 1; positions from any other list pass through unchanged.
		switch (resId) {
		case R.array.fileoperations_1:
			index++;
			break;
		case R.array.fileoperations_3:
			index++;
			break;
		default:
			break;
		}
		return index;
	}

	/**
	 * 显示文件操作对话框
	 * 
	 * @param resId
	 *            操作列表的数组资源ID
	 */
	private void showOperationDialog(int resId) {
		// Item clicks go to a FileOperationClickListener that is given resId, so a position can be
		// read against the list that was shown; the dialog is kept in the dialog field.
		dialog = new DialogBuilder(activity).setTitle(R.string.fileoperationtitle)
				.setItems(resId, new FileOperationClickListener(this, resId)).setNegativeButton(R.string.cancel, cancelListener)
				.create();

		dialog.show();
		dialog.setOnDismissListener(new OperationDialogDismissListener(this));
	}

	private DialogInterface.OnClickListener cancelListener = new OperationCancelListener(this);

	static void startFileOperation(BookshelfFileBrowser browser, File source, File target) {
		browser.runFileOperation(source, target);
	}

	static void showFileList(BookshelfFileBrowser browser, File[] files) {
		ArrayList dirList = new ArrayList();
		ArrayList fileList = new ArrayList();
		// entries is emptied first, so the list is rebuilt from files alone; outside library mode
		// the callback hears onListRefreshed before the rebuild.
		browser.entries.clear();
		// The header row shows files.length, the raw count before classification; e.g. 12 files
		// give a count of 12 in the title.
		if (browser.isLibraryMode) {
			int count = files.length;
			String title = browser.activity.getString(R.string.title_hint_result, Integer.valueOf(count), "");
			FileEntry header = new FileEntry(null, title, null);
			browser.entries.add(header);
		} else if (browser.callback != null) {
			browser.callback.onListRefreshed();
		}
		long startTime = System.currentTimeMillis();
		ArrayList foundFiles = new ArrayList();
		ArrayList foundDirs = new ArrayList();
		// Library results are classified against the app storage directory rather than currentDir.
		FileBrowserHelper.classifyFiles(browser.isLibraryMode ? new File(StoragePaths.getAppStorageDir())
				: browser.currentDir, files, foundFiles, foundDirs);
		String selectedName = FileBrowserHelper.buildDirEntries(foundDirs, dirList, browser.previousDir);
		String selectedFileName = FileBrowserHelper.buildFileEntries(foundFiles, fileList, browser.previousDir);
		FileBrowserHelper.mergeEntries(browser.entries, fileList, dirList);
		// Chooses the row to focus, and both builders receive previousDir: a non-empty name from
		// the directory pass wins, else a non-empty one from the file pass, else null.
		if (TextUtils.isEmpty(selectedName)) {
			if (!TextUtils.isEmpty(selectedFileName)) {
				selectedName = selectedFileName;
			} else {
				selectedName = null;
			}
		}
		int position = FileBrowserHelper.indexOfEntry(browser.entries, selectedName);
		int dirCount = dirList.size();
		int fileCount = fileList.size();
		LogUtils.debug(": sort= " + (System.currentTimeMillis() - startTime) + "ms, [D="
				+ dirCount + ", F=" + fileCount + "].");
		FileListAdapter listAdapter = new FileListAdapter(browser.activity, false);
		listAdapter.setFiles(browser.entries);
		browser.listView.setAdapter(listAdapter);
		// When no row matches, the index is -1 and falls back to the first row.
		if (position == -1) {
			position = 0;
		}
		browser.selectedPosition = position;
		browser.listView.setSelection(position);
		dirList.clear();
		fileList.clear();
	}

	private void runFileOperation(File source, File target) {
		// A null source or target does nothing; otherwise the transfer runs as a FileTransferTask
		// under the activity's waiting screen.
		if (source == null || target == null) {
			return;
		}
		activity.showWaiting(new FileTransferTask(this, source, target));
	}

	static void showLongPressOperations(BookshelfFileBrowser browser) {
		// A long-press position outside entries only shows an error toast.
		if ((browser.longPressPosition < 0)
				|| browser.longPressPosition >= browser.entries.size()) {
			Toast.makeText(browser.activity, browser.activity.getString(R.string.operation_error), Toast.LENGTH_LONG).show();
			return;
		}

		boolean appFolderItem = false; // 应用文件夹下的文件夹(目前如：Images)
		FileEntry item = (FileEntry) browser.entries.get(browser.longPressPosition);
		String label = item.getName();

		// When currentDir ends with FileBrowser.appDataSuffix, the built-in entries get the
		// reduced fileoperations_2 list. These are Images, RSS, TXT, covers, download, and any
		// name starting with readme in any case.
		if (browser.currentDir.getAbsolutePath().endsWith(FileBrowser.appDataSuffix)
				&& (label.equals("Images")
						|| label.equals("RSS") || label.equals("TXT")
						|| label.equals("covers") || label.equals("download") || label
						.toLowerCase().startsWith("readme"))) {
			appFolderItem = true;
		}

		File itemFile;
		if (appFolderItem) {
			browser.showOperationDialog(R.array.fileoperations_2);
		} else {
			String itemPath = item.getPath();
			// An entry with no path shows no dialog.
			if (StringUtils.isEmpty(itemPath)) {
				return;
			}
			itemFile = new File(itemPath);
			// Paths containing the app storage path minus its first four characters, plus a slash,
			// count as inside app storage: folders get fileoperations_3 and files get
			// fileoperations_1. Outside it, only a folder named appFolderName gets
			// fileoperations_3.
			if (itemPath.indexOf(StoragePaths.getAppStorageDir().substring(4)
					+ "/") != -1) {
				if (itemFile.isDirectory()) {
					browser.showOperationDialog(R.array.fileoperations_3);
				} else {
					browser.showOperationDialog(R.array.fileoperations_1);
				}
			} else {
				if (itemFile.isDirectory()) {
					if (label.equals(browser.appFolderName)) {
						browser.showOperationDialog(R.array.fileoperations_3);
					} else {
						browser.showOperationDialog(R.array.fileoperations_not_lib_folder);
					}
				} else {
					browser.showOperationDialog(R.array.fileoperations_not_lib_file);
				}
			}
		}
	}

	static void openItem(BookshelfFileBrowser browser, int position) {
		// Taps are ignored while busy; in library mode row 0 is the header, so tapping it does
		// nothing.
		if (!browser.busy && (!browser.isLibraryMode || position != 0)) {
			browser.busy = true;
			String name = ((FileEntry) browser.entries.get(position)).getName();
			// A row labelled with the menu_up_level string goes to the parent instead of opening a
			// path.
			if (name.equals(browser.activity.getString(R.string.menu_up_level))) {
				browser.goUp();
			} else {
				File file;
				// Library rows carry full paths; normal rows resolve as currentDir plus the row
				// name.
				if (browser.isLibraryMode) {
					file = new File(((FileEntry) browser.entries.get(position)).getPath());
				} else {
					file = new File(browser.currentDir.getAbsolutePath() + '/' + name);
				}
				// On this path busy stays true here, because navigateTo clears it.
				if (file.exists()) {
					browser.selectedPosition = position;
					browser.navigateTo(file);
					return;
				}
				// A missing file shows a toast only for positions above 0; in either case busy is
				// cleared below.
				if (position > 0) {
					Toast.makeText(browser.activity, browser.activity.getString(R.string.file_not_exist), Toast.LENGTH_LONG).show();
				}
			}
			browser.busy = false;
		}
	}

	public static void doNothing() {
	}

	static void performOperation(BookshelfFileBrowser browser, int which) {
		// which picks the operation: 0 transfers into app storage, 1 renames, 2 creates a folder,
		// 3 deletes, and 4 passes the file to FileOperationHelper.applyFileAction. Each case reads
		// the entry at longPressPosition.
		if (which == 0) {
			if (browser.longPressPosition >= 0 && browser.longPressPosition < browser.entries.size()) {
				String name = ((FileEntry) browser.entries.get(browser.longPressPosition)).getName();
				// The target keeps the entry's name directly under the app storage directory. If
				// the target already exists, the transfer waits for confirmation through
				// OverwriteConfirmListener.
				String targetPath = StoragePaths.getAppStorageDir() + "/" + name;
				String sourcePath = browser.isLibraryMode
						? ((FileEntry) browser.entries.get(browser.longPressPosition)).getPath()
						: browser.currentDir + "/" + name;
				File source = new File(sourcePath);
				File target = new File(targetPath);
				if (target.exists()) {
					DialogBuilder builder = new DialogBuilder(browser.activity);
					builder.setTitle(R.string.fileexit_isoverride);
					builder.setPositiveButton(R.string.OK, new OverwriteConfirmListener(browser, source, target));
					builder.setNegativeButton(R.string.cancel, new CancelDialogListener(browser));
					builder.show();
				} else {
					browser.runFileOperation(source, target);
				}
			} else {
				ToastUtil.showError(R.string.operation_error);
			}
		} else if (which == 1) {
			String name = ((FileEntry) browser.entries.get(browser.longPressPosition)).getName();
			// Names ending in .ndl or .ndb, in any case, are never offered for rename.
			if (!name.toLowerCase().endsWith(".ndl") && !name.toLowerCase().endsWith(".ndb")) {
				LinearLayout layout = (LinearLayout) View.inflate(browser.activity, R.layout.filerenameview, null);
				EditText nameInput = (EditText) layout.findViewById(R.id.newfilename);
				SkinManager.getInstance().applyViewSkin(nameInput, false);
				Dialog renameDialog = new DialogBuilder(browser.activity).setTitle(R.string.filerenamelabel)
						.setView(layout).setPositiveButton(R.string.OK, new RenameConfirmListener(browser, nameInput))
						.setNegativeButton(R.string.cancel, new RenameCancelListener(browser, nameInput)).create();
				renameDialog.show();
				// For files the field is prefilled with the name minus its last extension, e.g.
				// book.v2.txt gives book.v2. Folders and names without a dot keep the full name,
				// and the cursor goes to the end.
				if (browser.longPressPosition >= 0 && browser.longPressPosition < browser.entries.size()) {
					String path = browser.currentDir + "/" + name;
					int dotIndex = name.lastIndexOf(".");
					String baseName = !new File(path).isDirectory() && dotIndex >= 0
							? name.substring(0, dotIndex) : name;
					EditText input = (EditText) renameDialog.findViewById(R.id.newfilename);
					input.setText(baseName);
					Selection.setSelection(input.getText(), input.getText().length());
				} else {
					renameDialog.dismiss();
					Toast.makeText(browser.activity, R.string.operation_error, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(browser.activity, R.string.hint_rename_bookonline, Toast.LENGTH_LONG).show();
			}
		} else if (which == 2) {
			if (browser.isLibraryMode) {
				Toast.makeText(browser.activity, R.string.operate_invalid, Toast.LENGTH_SHORT).show();
			} else {
				browser.createFolderDialog().show();
			}
		} else if (which == 3) {
			String path;
			// The confirmation message comes from getDeleteHint; the checks and the deletion
			// itself happen in DeleteConfirmListener.
			if (browser.isLibraryMode) {
				path = ((FileEntry) browser.entries.get(browser.longPressPosition)).getPath();
			} else {
				String name = ((FileEntry) browser.entries.get(browser.longPressPosition)).getName();
				path = browser.currentDir + "/" + name;
			}
			File file = new File(path);
			String message = FileOperationHelper.getDeleteHint(file, browser.activity);
			new DialogBuilder(browser.activity).setTitle(R.string.delete_hint).setMessage(message)
					.setPositiveButton(R.string.OK, new DeleteConfirmListener(browser, file))
					.setNegativeButton(R.string.cancel, new CancelDialogListener(browser)).create().show();
		} else if (which == 4) {
			String path = ((FileEntry) browser.entries.get(browser.longPressPosition)).getPath();
			File file = new File(path);
			FileOperationHelper.applyFileAction(browser.activity, file);
		}
	}

	/**
	 * Builds the dialog but does not show it. Both buttons get the same EditText so each can hide
	 * its keyboard, and the confirm button also reads the name from it.
	 */
	final Dialog createFolderDialog() {
		LinearLayout view = (LinearLayout) View.inflate(activity,
				R.layout.createfolderview, null);
		EditText nameInput = (EditText) view.findViewById(R.id.newfoldername);
		Dialog dialog = new DialogBuilder(activity)
				.setTitle(R.string.createfolderlabel).setView(view)
				.setPositiveButton(R.string.OK, new CreateFolderConfirmListener(this, nameInput))
				.setNegativeButton(R.string.cancel, new CreateFolderCancelListener(this, nameInput))
				.create();
		return dialog;
	}

	public final void restoreSelection() {
		// Acts only after a directory change has set previousDir, then applies selectedPosition
		// again.
		if (previousDir != null) {
			listView.setSelection(selectedPosition);
		}
	}

	/**
	 * Must run before other methods that use listView. It makes the selector and divider
	 * transparent, wires both click listeners and starts loading initialDir through navigateTo.
	 */
	public final void attachListView(ListView view, File initialDir) {
		listView = view;
		listView.setSelection(-1);
		
		view.setDrawSelectorOnTop(false);
		view.setScrollingCacheEnabled(false);
		view.setSelector(activity.getResources().getDrawable(
				R.color.transparent));

		view.setDivider(activity.getResources().getDrawable(
				R.color.transparent));

		view.setDividerHeight(0);
		view.setFadingEdgeLength(0);
		view.setFooterDividersEnabled(true);

		view.setOnItemLongClickListener(longClickListener);
		view.setOnItemClickListener(clickListener);

		view.setFastScrollEnabled(true);

		currentDir = initialDir;
		// The two callbacks below run after navigateTo returns and report currentDir as navigateTo
		// left it.
		navigateTo(currentDir);
		if (callback != null) {
			callback.onPathChanged(currentDir.getAbsolutePath());
		}
		if (callback != null) {
			callback.onListRefreshed();
		}
	}

	/**
	 * Lists the given paths under dir straight into a new adapter, with no waiting task. The names
	 * returned by the entry builders are ignored and the selection is reset to -1, so no row is
	 * focused again.
	 */
	public final void loadFiles(ListView view, File dir, File[] paths) {
		currentDir = dir;
		if (callback != null)
			callback.onPathChanged(currentDir.getAbsolutePath());

		listView = view;

		ArrayList<FileEntry> dirList = new ArrayList<FileEntry>();
		ArrayList<FileEntry> fileList = new ArrayList<FileEntry>();

		entries.clear();

		FileListAdapter listAdapter = new FileListAdapter(activity, false);
		if (!refreshDisabled && (callback != null)) {
			callback.onListRefreshed();
		}

		List files = new ArrayList();
		List dirs = new ArrayList();
		FileBrowserHelper.classifyFiles(dir, paths, files, dirs);

		FileBrowserHelper.buildDirEntries(dirs, dirList, previousDir);
		FileBrowserHelper.buildFileEntries(files, fileList, previousDir);
		FileBrowserHelper.mergeEntries(entries, fileList, dirList);
		listAdapter.setFiles(entries);

		view.setDrawSelectorOnTop(false);
		view.setScrollingCacheEnabled(false);
		view.setSelector(activity.getResources().getDrawable(
				R.color.transparent));

		view.setDivider(activity.getResources().getDrawable(
				R.color.transparent));

		view.setDividerHeight(0);
		view.setFadingEdgeLength(0);
		view.setFooterDividersEnabled(true);

		view.setOnItemLongClickListener(longClickListener);
		view.setOnItemClickListener(clickListener);

		view.setAdapter(listAdapter);
		view.setSelection(-1);

		dirList.clear();
		fileList.clear();
	}

	public final void setCallback(DirectoryChangeListener listener) {
		callback = listener;
	}

	public final void setDownloadManager(DownloadHelper downloadManager) {
		this.downloadManager = downloadManager;
	}

	/**
	 * path 指向要进入的目录或要打开的文件
	 * 
	 * @param path
	 */
	public final void navigateTo(File path) {
		// A null or missing path shows a toast and clears busy, so the tap can be tried again.
		if (path == null || !path.exists()) {
			Toast.makeText(activity, R.string.file_not_exist, Toast.LENGTH_LONG).show();
			busy = false;
			return;
		}

		String lowerCasePath = path.getName().toLowerCase();
		if (lowerCasePath.startsWith("readme")) {
			TempLogWriter.log(27);
		}

		// A file is opened through the helper. currentDir is saved as last_accessPath in the
		// setting preferences only when app storage is the external folder and currentDir is not
		// under the internal data path.
		if (!path.isDirectory()) {
			browserHelper.openFile(path);
			if (StoragePaths.getAppStorageDir().equals(
					StoragePaths.externalDir + StoragePaths.getFolderName())) {
				String currentPath = currentDir.getAbsolutePath();
				if (!currentPath.toLowerCase().startsWith(
						(StoragePaths.internalDir
								+ StoragePaths.getInternalDataPath())
										.toLowerCase())) {
					activity.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
							.putString("last_accessPath", currentPath).commit();
				}
			}
			busy = false;
			return;
		}

		// previousDir lets the next listing find the folder just left; in library mode currentDir
		// stays where it is.
		previousDir = currentDir;
		currentDir = isLibraryMode ? currentDir : path;

		if (callback != null)
			callback.onPathChanged(currentDir.getAbsolutePath());

		// 添加统计日志
		if (lowerCasePath.equals((StoragePaths.externalDir + StoragePaths
				.getFolderName()).toLowerCase()
				+ "/download")
				|| lowerCasePath
						.equals((StoragePaths.internalDir + StoragePaths
								.getInternalDataPath()).toLowerCase()
								+ "/download")) {
			TempLogWriter.log(25);
		} else if (lowerCasePath.equals((StoragePaths.externalDir + StoragePaths
				.getFolderName()).toLowerCase()
				+ "txt")
				|| lowerCasePath.equals((StoragePaths.internalDir + StoragePaths
						.getInternalDataPath()).toLowerCase()
						+ "txt")) {
			TempLogWriter.log(26);
		}
		// OpenDirectoryTask lists the directory under the waiting screen and the bookshelf cache
		// is refreshed for it; busy is cleared once these calls return.
		activity.showWaiting(new OpenDirectoryTask(this, path));
		BookshelfCache.refreshFile(path);
		busy = false;
	}

	public final void setPathFilter(String filter) {
		pathFilter = filter;
	}

	public final void setItems(List items) {
		this.items = items;
	}

	public final void setLibraryMode(boolean libraryMode) {
		isLibraryMode = libraryMode;
	}

	public final void refreshAdapter() {
		if (listView != null) {
			ListAdapter adapter = listView.getAdapter();
			// Only a FileListAdapter is notified; with another adapter or none, nothing happens.
			if ((adapter != null) && (adapter instanceof FileListAdapter)) {
				((FileListAdapter) adapter).notifyDataSetChanged();
			}
		}
	}

	public final void disableRefresh() {
		refreshDisabled = true;
	}

	public final File getCurrentDir() {
		return currentDir;
	}

	/**
	 * Returns FileBrowserHelper.isTopLevelDir for currentDir.
	 */
	public final boolean isCurrentDirWritable() {
		return FileBrowserHelper.isTopLevelDir(currentDir);
	}

	public final void sendSelectedFiles() {
		if (handler != null) {
			// Posts the selectedFiles array to the BookshelfFileHandler with message code 7040.
			handler.sendMessage(handler.obtainMessage(7040, selectedFiles));
		}
	}

	public final File goUp() {
		File parentDir = null;
		// When currentDir has no parent, nothing happens and null is returned.
		if (currentDir.getParent() != null) {
			// At a top-level directory no navigation happens. Under the same external-storage
			// condition as navigateTo, currentDir is saved as last_accessPath and a garbage
			// collection is requested.
			if (FileBrowserHelper.isTopLevelDir(currentDir)) {
				if (StoragePaths.getAppStorageDir().equals(
						StoragePaths.externalDir + StoragePaths.getFolderName())) {
					String currentPath = currentDir.getAbsolutePath();
					if (!currentPath.toLowerCase().startsWith(
							(StoragePaths.internalDir
									+ StoragePaths.getInternalDataPath())
											.toLowerCase())) {
						activity.getSharedPreferences
								   ("setting", 0).edit()
										.putString("last_accessPath",
												currentPath).commit();
					}
					// 执行垃圾回收操作
					System.gc();
				}
			} else {
				navigateTo(currentDir.getParentFile());
			}
			parentDir = currentDir.getParentFile();
		}
		return parentDir;
	}
}
