/*
 * An activity that browses local storage as a list of files and folders and opens, transfers,
 * renames, deletes or sends the chosen entry. onCreate picks the start folder from the launch
 * intent, the saved last path or the app storage folder; showFiles rebuilds the rows from a given
 * file array. openItem turns a tapped row into a File, and openFile either loads a folder behind a
 * waiting dialog or hands a file to FileBrowserHelper. navigateUp and handleBackPressed leave
 * search mode, walk up or finish, and handleFileOperation acts on the row at contextPosition. The
 * fields currentDir, previousDir, searching, listItems and operationBusy are shared by all of
 * these paths.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.download.DownloadTaskStore;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookshelf.BookFileUtils;
import com.nd.android.pandareader.bookshelf.BookshelfManager;
import com.nd.android.pandareader.bookshelf.BookshelfCache;
import com.nd.android.pandareader.browser.iconifiedText.FileEntry;
import com.nd.android.pandareader.browser.iconifiedText.FileListAdapter;
import com.nd.android.pandareader.common.CommonMenu;
import com.nd.android.pandareader.common.ServiceBinder;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.db.ChapterDatabase;
import com.nd.android.pandareader.common.log.TempLogWriter;
import com.nd.android.pandareader.common.widget.dialog.CustomDialog;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.common.widget.dialog.LoadingDialog;
import com.nd.android.pandareader.download.DownloadHelper;
import com.nd.android.pandareader.download.DownloadManagerService;
import com.nd.android.pandareader.download.DownloadServiceConnection;
import com.nd.android.pandareader.favorite.BookMarkManager;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.util.view.KeyboardHelper;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileBrowser extends BaseActivity {
	public static final String pandaReaderDir = ReaderUtils.getSdcardPath() + "/PandaReader/";
	/**
	 * Matched against the end of currentDir's path in showItemOperations to find the reserved
	 * entries of the app folder.
	 */
	public static final String appDataSuffix = StoragePaths.getAppStorageDir();
	public static final String ndDataDir = ReaderUtils.getSdcardPath() + "/nd/pandareader/";
	/**
	 * Cleared in showFiles and dropped in onDestroy; it is not filled anywhere in this class.
	 */
	ArrayList fileItems;
	/**
	 * Filled by buildFileEntries with the plain file rows, then merged into listItems.
	 */
	ArrayList fileNames;
	ArrayList folderNames;
	/**
	 * Rows backing the list adapter, in ListView order; index 0 may be a header (the search result
	 * title or the up-level row), so a position always indexes this list directly.
	 */
	ArrayList listItems;
	/**
	 * Entry opened before the current one. It is the return target when search ends, and the name
	 * the list builders look for so that a rebuilt list selects it again.
	 */
	File previousDir;
	File currentDir;
	/**
	 * -1 means no row has been selected yet; onResume re-applies it only once previousDir is set.
	 */
	int selectedPosition;
	private TextView leftText;
	private TextView rightText;
	boolean listLoading;
	private FavoriteStore favorites;
	/**
	 * Cleared on every rebuild in showFiles and passed as "fileList" to the text viewer from
	 * onActivityResult.
	 */
	ArrayList selectedFilePaths;
	/**
	 * Set by openItem while a tap is handled and cleared by openFile or at the end of openItem;
	 * while it is set, onKeyDown swallows every key.
	 */
	boolean operationBusy;
	/**
	 * Index into listItems of the row whose operation menu is shown; several branches of
	 * handleFileOperation check it against the list size first.
	 */
	int contextPosition;
	String keyword;
	CustomDialog progressDialog;
	boolean pendingLoad;
	boolean pendingRefresh;
	View searchPanel;
	EditText keywordText;
	Button searchButton;
	boolean keywordEmpty;
	/**
	 * When true, rows carry full paths, row 0 is the result header, and back or up returns to
	 * previousDir instead of moving through folders.
	 */
	boolean searching;
	/**
	 * Read from the "noBack" extra; when true, navigateUp finishes at once without walking up.
	 */
	private boolean noBackMode;
	private AppSettings settings;
	/**
	 * Stays -1 until onCreate reads it from AppSettings.
	 */
	int sortMode;
	/**
	 * Index into the list_whole_search array, or -1 outside search; only a value above 0 adds the
	 * scope label to the result header.
	 */
	int searchScope;
	/** The folder searched: the one shown, or the root of the whole storage. */
	File searchDir;
	Activity activity;
	FileBrowserHelper fileHelper;
	DownloadHelper downloadHelper;
	private DownloadServiceConnection downloadConnection;
	private boolean downloadBound;
	Animation showAnim;
	Animation hideAnim;
	List shelfItems;

	public FileBrowser() {
		fileItems = new ArrayList();
		fileNames = new ArrayList();
		folderNames = new ArrayList();
		listItems = new ArrayList();
		previousDir = null;
		selectedPosition = -1;
		leftText = null;
		rightText = null;
		listLoading = false;
		favorites = new FavoriteStore();
		selectedFilePaths = new ArrayList();
		operationBusy = false;
		contextPosition = 0;
		progressDialog = null;
		pendingLoad = false;
		pendingRefresh = false;
		noBackMode = false;
		settings = null;
		sortMode = -1;
		searchScope = -1;
		activity = this;
		downloadHelper = null;
	}

	private View.OnClickListener backClickListener = new BackClickListener(this);
	private View.OnClickListener wifiClickListener = new WifiClickListener(this);

	private View.OnClickListener sortClickListener = new SortClickListener(this);

	private View.OnClickListener searchClickListener = new SearchClickListener(this);

	private View.OnClickListener clearKeywordListener = new ClearKeywordListener(this);

	private TextWatcher keywordWatcher = new KeywordWatcher(this);

	private View.OnClickListener searchStartListener = new SearchStartListener(this);

	CommonMenu optionMenu;

	private View.OnClickListener menuButtonListener = new MenuButtonListener(this);

	Handler handler = new FileBrowserHandler(this);

	private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

	View.OnTouchListener touchListener = new ItemTouchListener(this);

	private AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(this);

	/**
	 * One flag per import library, set to true in showImportDialog when that folder exists;
	 * nothing in this class resets it to false.
	 */
	boolean libraryExists[] = new boolean[3];

	DialogInterface.OnClickListener importConfirmListener = new ImportConfirmListener(this);

	DialogInterface.OnClickListener importCancelListener = new ImportCancelListener(this);

	// Some operation lists are shorter, so the chosen index is shifted for them.
	static int adjustOperationIndex(int operations, int which) {
		switch (operations) {
		case R.array.fileoperations_1:
			which++;
			break;
		case R.array.fileoperations_3:
			which++;
			break;
		default:
			break;
		}
		return which;
	}

	/**
	 * The dialog is kept in progressDialog so other code can reach it. The dismiss listener is
	 * attached after show(), and cancel reuses the import cancel listener.
	 */
	private void showFileOperations(int operationType) {
		progressDialog = new DialogBuilder(this).setTitle(R.string.fileoperationtitle).setItems(operationType, new FileOperationListener(this, operationType)).setNegativeButton(
				R.string.cancel, importCancelListener).create();
		progressDialog.show();
		progressDialog.setOnDismissListener(new FileBrowserDismissListener(this));
	}

	/**
	 * Static bridge so the separate listener and task classes can reach the private openFile.
	 */
	static void navigateTo(FileBrowser browser, File file) {
		browser.openFile(file);
	}

	/**
	 * Resets the selection and name lists, adds an optional header row, sorts the given files into
	 * folders and files, merges them into listItems and installs a new adapter. It then restores
	 * the selection on the entry that matches previousDir.
	 */
	static void showFiles(FileBrowser browser, File[] files) {
		browser.selectedFilePaths.clear();
		browser.listLoading = false;
		browser.fileNames.clear();
		browser.folderNames.clear();
		browser.fileItems.clear();
		browser.listItems.clear();
		// In search mode the header shows the hit count, for example 12 hits with scope 0 give the
		// title with an empty scope label; scope 2 appends the third label of list_whole_search.
		if (browser.searching) {
			int count = files.length;
			String scope = browser.searchScope > 0
					? browser.getResources().getStringArray(R.array.list_whole_search)[browser.searchScope]
					: "";
			String title = browser.getString(R.string.title_hint_result, Integer.valueOf(count), scope);
			FileEntry item = new FileEntry(null, title, null);
			browser.listItems.add(item);
		} else if (browser.currentDir.getParent() != null && !FileBrowserHelper.isTopLevelDir(browser.currentDir)) {
			FileEntry item = new FileEntry(browser.getResources().getDrawable(R.drawable.uplevel),
					browser.getString(R.string.menu_up_level), null);
			browser.listItems.add(item);
		}
		ArrayList folders = new ArrayList();
		ArrayList files2 = new ArrayList();
		// During search the results are classified against the app storage folder instead of
		// currentDir.
		FileBrowserHelper.classifyFiles(browser.searching ? new File(StoragePaths.getAppStorageDir()) : browser.currentDir, files, files2, folders);
		// Each builder returns the name of the entry matching previousDir, so after coming back
		// from a folder or file that row is highlighted.
		String selectedName = FileBrowserHelper.buildFileEntries(files2, browser.fileNames, browser.previousDir);
		String selectedFolder = FileBrowserHelper.buildDirEntries(folders, browser.folderNames, browser.previousDir);
		FileBrowserHelper.mergeEntries(browser.listItems, browser.fileNames, browser.folderNames);
		// A matching file wins over a matching folder; with neither, null is looked up, and a
		// result of -1 leaves the list position untouched.
		if (TextUtils.isEmpty(selectedName)) {
			if (!TextUtils.isEmpty(selectedFolder)) {
				selectedName = selectedFolder;
			} else {
				selectedName = null;
			}
		}
		int position = FileBrowserHelper.indexOfEntry(browser.listItems, selectedName);
		FileListAdapter adapter = new FileListAdapter(browser, false);
		adapter.setFiles(browser.listItems);
		ListView listView = (ListView) browser.findViewById(R.id.list);
		listView.setAdapter(adapter);
		if (position != -1) {
			browser.selectedPosition = position;
			listView.setSelection(position);
		}
	}

	/**
	 * A null or missing target only shows a toast. This happens when back is pressed in search
	 * mode before anything set previousDir.
	 */
	private void openFile(File file) {
		if (file != null && file.exists()) {
			String filePath = file.getName().toLowerCase();
			if (filePath.startsWith("readme"))
				TempLogWriter.appendLogLine(0x1b);
			// For a folder, the old folder becomes previousDir. During search currentDir is kept,
			// because the opened folder is a search hit and not a place to browse from.
			if (file.isDirectory()) {
				previousDir = currentDir;
				currentDir = searching ? currentDir : file;
				String folderPath = (StoragePaths.sdcardRoot + StoragePaths.getFolderName()).toLowerCase();
				String dataPath = (StoragePaths.dataRoot + StoragePaths.getDataFolderName()).toLowerCase();
				if (!filePath.equals(folderPath + "/download") && !filePath.equals(dataPath + "/download")) {
					if (filePath.equals(folderPath + "txt") || filePath.equals(dataPath + "txt")) {
						TempLogWriter.appendLogLine(26);
					}
				} else {
					TempLogWriter.appendLogLine(25);
				}
				// The listing is loaded by OpenDirectoryTask behind the waiting dialog, and the
				// shelf cache is told about the folder.
				showWaiting(new OpenDirectoryTask(this, file));
				BookshelfCache.refreshFile(file);
			} else {
				// previousDir becomes the opened file so the list can reselect it later. The
				// exception is a non-archive file opened from search results, where previousDir
				// keeps the folder that back should return to.
				fileHelper.openFile(file);
				previousDir = !FileBrowserHelper.isArchiveName(filePath) && searching ? previousDir : file;
				// The last folder is saved only when app storage sits in the sdcard folder and
				// currentDir is outside the data folder; onCreate reads the same "last_accessPath"
				// key back.
				if (StoragePaths.getAppStorageDir().equals(StoragePaths.sdcardRoot + StoragePaths.getFolderName())) {
					String tmpPath = currentDir.getAbsolutePath();
					if (!tmpPath.toLowerCase().startsWith((StoragePaths.dataRoot + StoragePaths.getDataFolderName()).toLowerCase())) {
						SharedPreferences setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
						setting.edit().putString("last_accessPath", tmpPath).commit();
					}
				}
			}
			// Cleared here because openItem returns early after a successful open and skips its
			// own reset.
			operationBusy = false;
		} else {
			ToastUtil.show(R.string.file_not_exist);
		}
	}

	/**
	 * Does nothing when either side is null; otherwise TransferTask runs behind the waiting
	 * dialog.
	 */
	final void transferFile(File source, File destination) {
		if (source != null && destination != null)
			showWaiting(new TransferTask(this, source, destination));
	}

	/**
	 * leftText is null until onCreate finds the views, so an early call changes nothing; rightText
	 * is assumed present whenever leftText is.
	 */
	final void updatePathLabels() {
		if (leftText != null) {
			if (searching) {
				leftText.setText(R.string.menu_search_whole_disk);
				rightText.setText("");
			} else {
				String label = (new StringBuilder(String.valueOf(getString(R.string.common_label_bookStore)))).append(": ").toString();
				String pathString = currentDir.getAbsolutePath();
				leftText.setText(label);
				rightText.setText(pathString);
			}
		}
	}

	/**
	 * Checked in order: noBack mode, search mode, a folder with a parent, then the filesystem
	 * root. A parentless folder whose path is not the separator falls through and nothing happens.
	 */
	final void navigateUp() {
		if (noBackMode)
			finish();
		else if (searching) {
			searching = false;
			searchScope = -1;
			openFile(previousDir);
		} else if (currentDir.getParent() != null) {
			// At a top-level folder the path is saved before finish so the next launch opens here
			// again.
			if (FileBrowserHelper.isTopLevelDir(currentDir) && StoragePaths.getAppStorageDir().equals(StoragePaths.sdcardRoot + StoragePaths.getFolderName())) {
				String tmpPath = currentDir.getAbsolutePath();
				if (!tmpPath.toLowerCase().startsWith((StoragePaths.dataRoot + StoragePaths.getDataFolderName()).toLowerCase())) {
					SharedPreferences setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
					setting.edit().putString("last_accessPath", tmpPath).commit();
				}
				System.gc();
			}
			if (FileBrowserHelper.isTopLevelDir(currentDir)) {
				finish();
			} else {
				openFile(currentDir.getParentFile());
			}
		} else if (File.separator.equals(currentDir.getAbsolutePath())) {
			if (StoragePaths.getAppStorageDir().equals(StoragePaths.sdcardRoot + StoragePaths.getFolderName())) {
				String tmpPath = currentDir.getAbsolutePath();
				if (!tmpPath.toLowerCase().startsWith((StoragePaths.dataRoot + StoragePaths.getDataFolderName()).toLowerCase())) {
					SharedPreferences setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
					setting.edit().putString("last_accessPath", tmpPath).commit();
				}
				System.gc();
			}
			finish();
		}
	}

	/**
	 * Ignored while another tap is being handled, and for row 0 during search, which is the result
	 * header.
	 */
	static void openItem(FileBrowser browser, int position) {
		if (!browser.operationBusy && (!browser.searching || position != 0)) {
			browser.operationBusy = true;
			// The up-level row is recognised by its display text, so a real file with that exact
			// name would also navigate up.
			if (((FileEntry) browser.listItems.get(position)).getName().equals(browser.getString(R.string.menu_up_level))) {
				browser.navigateUp();
			} else {
				File file;
				// Search rows store full paths; normal rows store only names, which are joined to
				// currentDir.
				if (browser.searching) {
					file = new File(((FileEntry) browser.listItems.get(position)).getPath());
				} else {
					file = new File(browser.currentDir.getAbsolutePath() + '/'
							+ ((FileEntry) browser.listItems.get(position)).getName());
				}
				if (file.exists()) {
					browser.selectedPosition = position;
					browser.openFile(file);
					return;
				}
				// A missing entry at row 0 gets no toast, and busy is cleared below so the next
				// tap works.
				if (position > 0) {
					ToastUtil.show(R.string.file_not_exist);
				}
			}
			browser.operationBusy = false;
		}
	}

	/**
	 * Both buttons receive the same EditText so each listener can read or clear the typed folder
	 * name.
	 */
	final Dialog createFolderDialog() {
		LinearLayout layout = (LinearLayout) View.inflate(this, R.layout.createfolderview, null);
		EditText editText = (EditText) layout.findViewById(R.id.newfoldername);
		DialogBuilder builder = new DialogBuilder(this);
		return builder.setTitle(R.string.createfolderlabel).setView(layout).setPositiveButton(R.string.OK, new CreateFolderOkListener(this, editText)).setNegativeButton(R.string.cancel,
				new CreateFolderCancelListener(this, editText)).create();
	}

	/**
	 * Acts only when the panel is hidden; the keyword is cleared first, so the button opens with
	 * the cancel label.
	 */
	static void showSearchPanel(FileBrowser browser) {
		if (browser.searchPanel.getVisibility() != View.VISIBLE) {
			browser.resetSearch();
			browser.searchPanel.setVisibility(View.VISIBLE);
			browser.searchPanel.startAnimation(browser.showAnim);
		}
	}

	/**
	 * Unlike navigateUp, this never walks up folders: outside search it saves the path when
	 * allowed and finishes.
	 */
	final void handleBackPressed() {
		if (searching) {
			searching = false;
			searchScope = -1;
			openFile(previousDir);
		} else {
			if (StoragePaths.getAppStorageDir().equals(StoragePaths.sdcardRoot + StoragePaths.getFolderName())) {
				String tmpPath = currentDir.getAbsolutePath();
				if (!tmpPath.toLowerCase().startsWith((StoragePaths.dataRoot + StoragePaths.getDataFolderName()).toLowerCase())) {
					SharedPreferences setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
					setting.edit().putString("last_accessPath", tmpPath).commit();
				}
				System.gc();
			}
			finish();
		}
	}

	/**
	 * Operation codes are 0 transfer into app storage, 1 rename, 2 new folder, 3 delete and 4
	 * send; they arrive already shifted by adjustOperationIndex where that applies.
	 */
	static void handleFileOperation(FileBrowser browser, int which) {
		if (which == 0) {
			if (browser.contextPosition >= 0 && browser.contextPosition < browser.listItems.size()) {
				String name = ((FileEntry) browser.listItems.get(browser.contextPosition)).getName();
				// The target keeps the same name inside app storage, so a row "a.txt" goes to the
				// storage folder plus "/a.txt".
				String targetPath = StoragePaths.getAppStorageDir() + "/" + name;
				String sourcePath = browser.searching
						? ((FileEntry) browser.listItems.get(browser.contextPosition)).getPath()
						: browser.currentDir + "/" + name;
				File source = new File(sourcePath);
				File target = new File(targetPath);
				// An existing target is replaced only after the user confirms the overwrite
				// dialog.
				if (target.exists()) {
					DialogBuilder builder = new DialogBuilder(browser.activity);
					builder.setTitle(R.string.fileexit_isoverride);
					builder.setPositiveButton(R.string.OK, new OverwriteConfirmListener(browser, source, target));
					builder.setNegativeButton(R.string.cancel, new OverwriteCancelListener(browser));
					builder.show();
				} else {
					browser.transferFile(source, target);
				}
			} else {
				ToastUtil.show(R.string.operation_error);
			}
		} else if (which == 1) {
			String name = ((FileEntry) browser.listItems.get(browser.contextPosition)).getName();
			String format = ((FileEntry) browser.listItems.get(browser.contextPosition)).getName();
			// Online books cannot be renamed
			if (format.indexOf("ndl") == -1 && format.indexOf("ndb") == -1) {
				LinearLayout layout = (LinearLayout) View.inflate(browser, R.layout.filerenameview, null);
				EditText editText = (EditText) layout.findViewById(R.id.newfilename);
				KeyboardHelper.getInstance().setSoftInput(editText, false);
				Dialog dialog = new DialogBuilder(browser)
						.setTitle(R.string.filerenamelabel).setView(layout)
						.setPositiveButton(R.string.OK, new RenameOkListener(browser, editText))
						.setNegativeButton(R.string.cancel, new RenameCancelListener(browser, editText)).create();
				dialog.show();
				if (browser.contextPosition >= 0 && browser.contextPosition < browser.listItems.size()) {
					EditText nameText = (EditText) dialog.findViewById(R.id.newfilename);
					// The suggested name drops only the last extension, so "book.v2.txt" becomes
					// "book.v2", and the cursor is placed at its end.
					int dotIndex = name.lastIndexOf('.');
					if (dotIndex != -1) {
						nameText.setText(name.substring(0, dotIndex));
					} else {
						nameText.setText(name);
					}
					Selection.setSelection(nameText.getText(), nameText.getText().length());
				} else {
					dialog.dismiss();
					ToastUtil.show(R.string.operation_error);
				}
			} else {
				ToastUtil.show(R.string.hint_rename_bookonline);
			}
		} else if (which == 2) {
			// A new folder needs a single current folder, which search results do not have.
			if (browser.searching) {
				ToastUtil.show(R.string.operate_invalid);
			} else {
				browser.createFolderDialog().show();
			}
		} else if (which == 3) {
			String path;
			if (browser.searching) {
				path = ((FileEntry) browser.listItems.get(browser.contextPosition)).getPath();
			} else {
				String name = ((FileEntry) browser.listItems.get(browser.contextPosition)).getName();
				path = browser.currentDir + "/" + name;
			}
			File file = new File(path);
			// BookFileUtils builds the confirmation text from the file, and deletion happens only
			// in the confirm listener.
			String message = BookFileUtils.getDeleteMessage(file, browser);
			new DialogBuilder(browser)
					.setTitle(R.string.delete_hint).setMessage(message)
					.setPositiveButton(R.string.OK, new DeleteConfirmListener(browser, file))
					.setNegativeButton(R.string.cancel, new DeleteCancelListener(browser)).create().show();
		} else if (which == 4) {
			String path = ((FileEntry) browser.listItems.get(browser.contextPosition)).getPath();
			File file = new File(path);
			BookFileUtils.sendFile(browser.activity, file);
		}
	}

	/**
	 * Lists only the import libraries whose folders exist, all pre-checked.
	 */
	static void showImportDialog(FileBrowser browser) {
		String[] libraries = { browser.getString(R.string.file_lib_import_0),
				browser.getString(R.string.file_lib_import_1),
				browser.getString(R.string.file_lib_import_2) };
		boolean[] exists = new boolean[libraries.length];
		int count = 0;
		for (int index = 0; index < libraries.length; index++) {
			File file = new File(FileBrowserHelper.getLibraryPath(index));
			exists[index] = file.exists() && file.isDirectory();
			if (exists[index]) {
				browser.libraryExists[index] = true;
				count++;
			}
		}
		// Row 0 holds the labels, row 1 the library indexes
		String[][] choices = new String[2][count];
		boolean[] checked = new boolean[count];
		int position = 0;
		for (int index = 0; index < libraries.length; index++) {
			if (exists[index]) {
				checked[position] = true;
				choices[0][position] = libraries[index];
				choices[1][position] = String.valueOf(index);
				position++;
			}
		}
		DialogBuilder builder = new DialogBuilder(browser);
		builder.setTitle(R.string.file_lib_import).setMultiChoiceItems(choices[0], checked, new ImportSelectListener(browser, choices))
				.setPositiveButton(R.string.common_button_confirm, browser.importConfirmListener)
				.setNegativeButton(R.string.cancel, browser.importCancelListener);
		builder.create().show();
	}

	/**
	 * The panel is hidden before the animation starts, so the hide animation runs on a view that
	 * is already gone.
	 */
	static void hideSearchPanel(FileBrowser browser) {
		if (browser.searchPanel.getVisibility() == View.VISIBLE) {
			browser.searchPanel.setVisibility(View.GONE);
			browser.searchPanel.startAnimation(browser.hideAnim);
		}
	}

	static void saveKeyword(FileBrowser browser) {
		browser.keyword = browser.keywordText.getText().toString();
	}

	/**
	 * A cache colour hint of 0 keeps the list background transparent while scrolling, and the
	 * divider is removed entirely.
	 */
	static void applyListStyle(FileBrowser browser) {
		ListView listView = (ListView) browser.findViewById(R.id.list);
		listView.setDivider(browser.getResources().getDrawable(R.color.transparent));
		listView.setDividerHeight(0);
		listView.setCacheColorHint(0);
	}

	/**
	 * Chooses which operation list the menu shows: reserved app entries get fileoperations_2,
	 * other entries whose path contains app storage minus its first four characters get lists 1 or
	 * 3, and all remaining entries get the not_lib lists.
	 */
	static void showItemOperations(FileBrowser browser) {
		if (browser.contextPosition >= 0 && browser.contextPosition < browser.listItems.size()) {
			FileEntry item = (FileEntry) browser.listItems.get(browser.contextPosition);
			String name = item.getName();
			// Built-in folders and readme files of the app directory
			boolean reserved = browser.currentDir.getAbsolutePath().endsWith(appDataSuffix)
					&& (name.equals("Images") || name.equals("RSS") || name.equals("TXT") || name.equals("covers")
							|| name.equals("download") || name.toLowerCase().startsWith("readme"));
			if (reserved) {
				browser.showFileOperations(R.array.fileoperations_2);
			} else {
				String path = item.getPath();
				File file = new File(path);
				if (path.indexOf(StoragePaths.getAppStorageDir().substring(4)) != -1) {
					if (file.isDirectory()) {
						browser.showFileOperations(R.array.fileoperations_3);
					} else {
						browser.showFileOperations(R.array.fileoperations_1);
					}
				} else if (file.isDirectory()) {
					browser.showFileOperations(R.array.fileoperations_not_lib_folder);
				} else {
					browser.showFileOperations(R.array.fileoperations_not_lib_file);
				}
			}
		} else {
			ToastUtil.show(R.string.operation_error);
		}
	}

	/**
	 * After clearing, keywordEmpty is always true, so the search button always shows the cancel
	 * label.
	 */
	final void resetSearch() {
		keyword = "";
		keywordText.setText("");
		keywordEmpty = TextUtils.isEmpty(keywordText.getText());
		searchButton.setText(keywordEmpty ? R.string.common_button_cancel : R.string.label_third_website_browser);
	}

	/**
	 * The option menu gets the first chance at every touch, so a tap outside it closes the menu
	 * without reaching the list.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (optionMenu != null && optionMenu.handleOutsideTouch(ev)) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * For request 989 both handled result codes open the text viewer with the current listing as
	 * "fileList"; code 82 also marks the source and sets auto split. data must carry extras here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 989:
			if (resultCode == 45) {
				Bundle extras = data.getExtras();
				extras.putStringArrayList("fileList", this.selectedFilePaths);
				Intent intent = new Intent(this, TextViewerActivity.class);
				intent.putExtras(extras);
				startActivity(intent);
			} else if (resultCode == 82) {
				Bundle extras = data.getExtras();
				extras.putStringArrayList("fileList", this.selectedFilePaths);
				extras.putString("from", "filebrowser");
				extras.putString("autosplitstring", "autosplit");
				Intent intent = new Intent(this, TextViewerActivity.class);
				intent.putExtras(extras);
				startActivity(intent);
			}
			break;
		// Requests 10000 and 10010 behave the same: on success the returned extras are forwarded
		// and reading starts at section offset 0.
		case 10000:
			switch (resultCode) {
			case RESULT_OK:
				Intent newIntent = new Intent(this, TextViewerActivity.class);
				newIntent.putExtras(data);
				newIntent.putExtra("from", "filebrowser");
				newIntent.putExtra("sectOffset", 0);
				startActivity(newIntent);
				break;
			case RESULT_CANCELED:
			default:
				break;
			}
			break;
		case 10010:
			switch (resultCode) {
			case RESULT_OK:
				Intent newIntent = new Intent(this, TextViewerActivity.class);
				newIntent.putExtras(data);
				newIntent.putExtra("from", "filebrowser");
				newIntent.putExtra("sectOffset", 0);
				startActivity(newIntent);
				break;
			case RESULT_CANCELED:
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Start folder priority: the "Path" extra if that file exists; otherwise the app storage
	 * folder, or, when that is the sdcard folder, the saved last path if it still exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		String lastFilePath;
		String appDir;
		File file;
		super.onCreate(savedInstanceState);
		setTheme(R.style.ListScrollBar);
		requestWindowFeature(1);
		setContentView(R.layout.lib_layout);
		settings = AppSettings.getInstance();
		sortMode = settings.getSortMode();
		// Holds the shelf, favourites, bookmark and chapter stores; the list grows beyond its
		// initial capacity of 2.
		shelfItems = new ArrayList(2);
		shelfItems.add(new BookshelfManager(ApplicationInit.appContext));
		shelfItems.add(favorites);
		shelfItems.add(new BookMarkManager());
		shelfItems.add(new ChapterDatabase());
		showAnim = AnimationUtils.loadAnimation(this, R.anim.show_jump_top_anim);
		hideAnim = AnimationUtils.loadAnimation(this, R.anim.hide_jump_top_anim);
		fileHelper = FileBrowserHelper.getInstance(this);
		if (getIntent().getExtras() != null) {
			noBackMode = getIntent().getExtras().getBoolean("noBack");
			String pathString = getIntent().getStringExtra("Path");
			if (!TextUtils.isEmpty(pathString)) {
				file = new File(pathString);
				if (file.exists())
					currentDir = file;
			}
		}
		if (currentDir == null) {
			lastFilePath = StoragePaths.getAppStorageDir();
			if (lastFilePath.equals(StoragePaths.sdcardRoot + StoragePaths.getFolderName())) {
				SharedPreferences setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
				String tmpPath = setting.getString("last_accessPath", null);
				if (tmpPath == null) {
					appDir = lastFilePath;
				} else {
					file = new File(tmpPath);
					if (!file.exists())
						appDir = lastFilePath;
					else
						appDir = tmpPath;
				}
				System.gc();
			} else {
				appDir = lastFilePath;
			}
			currentDir = new File(appDir);
		}
		leftText = (TextView) findViewById(R.id.left_text);
		rightText = (TextView) findViewById(R.id.right_text);
		updatePathLabels();
		((View) findViewById(R.id.custom_title).getParent()).setPadding(0, 0, 0, 0);
		((TextView) findViewById(R.id.name_label)).setText(R.string.localfile);
		searchPanel = findViewById(R.id.panel_search);
		keywordText = (EditText) findViewById(R.id.keyword_text);
		keywordText.addTextChangedListener(keywordWatcher);
		keywordEmpty = TextUtils.isEmpty(keywordText.getText());
		searchButton = (Button) findViewById(R.id.btn_search_start);
		searchButton.setText(keywordEmpty ? R.string.common_button_cancel : R.string.label_third_website_browser);
		searchButton.setOnClickListener(searchStartListener);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setFastScrollEnabled(true);
		listView.setSelection(0);
		listView.setDivider(getResources().getDrawable(R.color.transparent));
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		listView.setFooterDividersEnabled(true);
		listView.setOnTouchListener(touchListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		listView.setOnItemClickListener(itemClickListener);
		TextView btnBack = (TextView) findViewById(R.id.common_back);
		btnBack.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		btnBack.setText("");
		btnBack.setOnClickListener(backClickListener);
		TextView btnWifi = (TextView) findViewById(R.id.right_view);
		btnWifi.setBackgroundResource(R.drawable.shelf_menu_selector);
		btnWifi.setVisibility(View.VISIBLE);
		btnWifi.setText("");
		btnWifi.setOnClickListener(menuButtonListener);
		// The three menu entries and their icons match the listener array by position: search,
		// sort, wifi.
		optionMenu = new CommonMenu(this,
				(new int[] { R.string.menu_search, R.string.menu_lib_sort, R.string.menu_wifi }),
				(new int[] { R.drawable.search_selector, R.drawable.sort_selector, R.drawable.wifi_selector }),
				(new android.view.View.OnClickListener[] { searchClickListener, sortClickListener, wifiClickListener }));
		
		handler.sendEmptyMessage(7050);
	}

	/**
	 * Id 0 is a loading dialog that cannot be cancelled, 6020 is built by the helper and refreshed
	 * in onPrepareDialog, 6030 is the search scope chooser; any other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		CustomDialog dialog;
		switch (id) {
		case 0:
			LoadingDialog progressDialog = new LoadingDialog(this);
			progressDialog.setMessage(getString(R.string.common_message_isLoading));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			dialog = progressDialog;
			break;
		case 6020:
			dialog = ((CustomDialog) (FileBrowserHelper.createDialog(this, new ProgressDialogListener(this))));
			break;
		case 6030:
			DialogBuilder builder = new DialogBuilder(this);
			builder.setTitle(R.string.menu_search_whole_disk).setItems(R.array.list_whole_search, new SearchScopeListener(this))
					.setNegativeButton(R.string.common_button_cancel, new SearchScopeCancelListener(this));
			CustomDialog searchDialog = builder.create();
			dialog = searchDialog;
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
	/**
	 * listItems and fileItems are set to null, so nothing may rebuild the list after this runs.
	 */
	@Override
	public void onDestroy() {
		if (folderNames != null) {
			folderNames.clear();
		}
		if (fileNames != null) {
			fileNames.clear();
		}
		if (listItems != null) {
			listItems.clear();
			listItems = null;
		}
		if (fileItems != null) {
			fileItems.clear();
			fileItems = null;
		}
		fileHelper = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * While an operation is busy every key is consumed and the helper's selection cleared.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (operationBusy) {
			FileBrowserHelper.clearSelection();
			result = true;
		} else {
			switch (keyCode) {
			// This key toggles the option menu; without a menu the default handling runs.
			case 82:
				if (optionMenu != null) {
					if (optionMenu.isShowing()) {
						optionMenu.hide();
						result = true;
						break;
					}
					optionMenu.show(this);
					result = true;
					break;
				}
				result = super.onKeyDown(keyCode, event);
				break;
			default:
				// Back is handled here; every other key falls through into the case below and gets
				// the default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					handleBackPressed();
					result = true;
					break;
				}

			case 3:
				result = super.onKeyDown(keyCode, event);
				break;
			}
		}

		return result;
	}

	/**
	 * Unbinds the download service bound in onResume; the last argument tells the binder whether
	 * any downloads are still active.
	 */
	@Override
	protected void onPause() {

		super.onPause();
		if (downloadBound) {
			ServiceBinder.getInstance().unbind(getApplicationContext(), DownloadManagerService.class, downloadConnection,
					!DownloadTaskStore.hasActiveDownloads());

		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == 6020)
			FileBrowserHelper.prepareDialog((CustomDialog) dialog);
		else
			super.onPrepareDialog(id, dialog);
	}

	/**
	 * Rebinds on every resume to pair with the unbind in onPause; the list is refreshed only
	 * outside search, so search results survive a return to this screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (previousDir != null) {
			ListView listView = (ListView) findViewById(R.id.list);
			listView.setSelection(selectedPosition);
		}
		if (!searching)
			handler.sendEmptyMessage(7030);
		downloadConnection = new FileBrowserConnection(this);
		downloadBound = ServiceBinder.getInstance().bind(getApplicationContext(), DownloadManagerService.class, downloadConnection);
	}

	@Override
	public void onSkinChanged(boolean byShake) {
		super.onSkinChanged(byShake);
	}

	/**
	 * Re-applies the current selection so the list keeps its position when focus returns.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setSelection(listView.getSelectedItemPosition());
	}

	
}
