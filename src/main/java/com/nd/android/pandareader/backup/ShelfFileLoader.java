/*
 * Runs a full cloud sync of the shelf. getLocalFiles scans the app storage folder once and caches
 * the files until clearCache. upload copies that list, scans the books, sends them with the stored
 * bookmarks, notes and history through CloudSync, and saves what the answer holds. Each upload
 * gets a fresh SyncTask shared with its progress callback, so cancel and release stop the pass in
 * flight, and the loader checks for that between stages.
 */
package com.nd.android.pandareader.backup;

import android.content.Context;
import android.text.TextUtils;

import com.nd.android.pandareader.bookshelf.BookItem;
import com.nd.android.pandareader.bookshelf.BookShelfFileFilter;
import com.nd.android.pandareader.bookshelf.BookshelfManager;
import com.nd.android.pandareader.bookshelf.synchro.SyncTask;
import com.nd.android.pandareader.bookshelf.synchro.SynchroManager;
import com.nd.android.pandareader.favorite.model.BookMark;
import com.nd.android.pandareader.favorite.model.BookNoteItem;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.LogUtils;

import org.w3c.dom.Document;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Syncs the shelf with the cloud: finds the shelf's books, sends them with the reading history,
 * bookmarks and notes, and takes in what the cloud sends back.
 */
public final class ShelfFileLoader {

	/** Sync of everything: shelf, notes, bookmarks and history. */
	private static final int SYNC_ALL = 0;

	private final Context context;

	private final BookShelfFileFilter fileFilter;

	private final BackupHelper helper = new BackupHelper();

	/**
	 * Replaced at the start of every upload, so a cancel made before a pass does not stop the next
	 * one.
	 */
	private SyncTask task = new SyncTask();

	/**
	 * Null means not yet scanned.
	 */
	private ArrayList<File> localFiles = null;

	private final ArrayList<String> errorFileNames = new ArrayList<String>();

	public ShelfFileLoader(Context context, BookShelfFileFilter fileFilter, long maxFileSize) {
		this.context = context;
		this.fileFilter = fileFilter;
		helper.setMaxFileSize(maxFileSize);
	}

	/** The books and folders of the shelf that the sync covers. */
	public final synchronized List getLocalFiles() {
		// With no storage folder the list stays empty, but it still counts as scanned until
		// clearCache.
		if (localFiles == null) {
			localFiles = new ArrayList<File>();
			String root = StoragePaths.getAppStorageDir();
			if (!TextUtils.isEmpty(root)) {
				helper.collectFiles(root, localFiles, fileFilter);
			}
		}
		return localFiles;
	}

	/** The names of the files that the last sync could not take. */
	public final ArrayList getErrorFileNames() {
		return errorFileNames;
	}

	/**
	 * Synchronized like getLocalFiles, so a scan and a reset cannot interleave.
	 */
	public final synchronized void clearCache() {
		localFiles = null;
		errorFileNames.clear();
	}

	/** Reads the shelf's files again. */
	public final void refresh() {
		clearCache();
		getLocalFiles();
	}

	public final boolean isCanceled() {
		return task.cancelled;
	}

	/** Stops the running pass. */
	public final void cancel() {
		task.stop();
	}

	public final void release() {
		task.stop();
		clearCache();
	}

	/**
	 * Sends the shelf, history, bookmarks and notes, takes in the cloud's answer and returns it;
	 * null when the pass was stopped.
	 */
	public final UpdateInfo upload() {
		task = new SyncTask();
		errorFileNames.clear();
		ProgressCallback progress = new ProgressCallback(task);
		BookshelfManager manager = new BookshelfManager(context);
		// A stored last-sync text marks an earlier sync; the flag is passed to each save below.
		boolean synced = !TextUtils.isEmpty(SynchroManager.getLastSyncText());

		// A copy, so the scan works on its own list rather than the cached one.
		ArrayList<File> files = new ArrayList<File>(getLocalFiles());
		ArrayList<BookItem> books = helper.scanBooks(manager.loadBooks(), manager, files, progress);
		// Checked after the scan and again after the cloud call; a stopped pass returns null
		// without saving anything.
		if (books == null || task.cancelled) {
			return null;
		}
		ArrayList<FavoriteItem> histories = BackupHelper.loadBookmarks();
		ArrayList<BookMark> marks = BackupHelper.loadNotes();
		ArrayList<BookNoteItem> notes = BackupHelper.loadHistory();

		Document result = new CloudSync().sync(SYNC_ALL, books, histories, marks, notes, progress);
		if (task.cancelled) {
			return null;
		}
		UpdateInfo info = helper.parseDownloadResponse(result, books);
		// The answer is saved only on success with a document. A failure while saving is logged,
		// the last sync time is then not updated, and info is still returned.
		if (info.success && result != null) {
			try {
				BackupHelper.saveBookshelfItems(BackupHelper.parseBookshelf(result.getElementsByTagName("shelflist")),
						manager, synced);
				BackupHelper.saveBookmarks(BackupHelper.parseBookmarks(result.getElementsByTagName("history")), synced);
				BackupHelper.saveNotes(context, BackupHelper.parseNotes(result.getElementsByTagName("mark")), synced);
				BackupHelper.saveHistory(context, BackupHelper.parseHistory(result.getElementsByTagName("label")), synced);
				SynchroManager.setLastSyncTime(System.currentTimeMillis());
			} catch (Exception e) {
				LogUtils.error(e);
			}
		}
		return info;
	}
}
