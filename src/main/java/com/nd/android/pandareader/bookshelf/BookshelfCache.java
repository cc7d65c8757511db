/*
 * All maps here are static and shared by every caller. statuses, modifiedTimes and titles mirror
 * BookshelfDatabase rows by absolute path, and recentStatuses repeats the statuses of NDL files.
 * Reads check the maps first and fall back to the database, caching what they find. Writes go to
 * the database and then to the maps, and most end with notifyChanged, which calls the single
 * listener set by setListener. Batch writers run one transaction each, and scanStorage rebuilds
 * the maps with reloadCache before scanning storage and inserting new paths.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.ndlcache.BookInfo;
import com.nd.android.pandareader.bookread.ndlcache.NdlBookCache;
import com.nd.android.pandareader.util.task.TaskExecutor;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Static bookshelf cache: per-path status, modified time and title maps mirroring the database,
 * plus scan and filter helpers.
 */
public final class BookshelfCache {
	/**
	 * Keyed by absolute path; a missing entry means not cached yet, not absent from the database.
	 */
	private static Hashtable modifiedTimes = new Hashtable();
	/**
	 * Holds BookStatus values. Presence of a key here is what hasRecord and ensureRecord treat as
	 * a known book.
	 */
	private static Hashtable statuses = new Hashtable();
	/**
	 * Also the lock object: setTitle, removeRecords, insertRecords and renamePath synchronize on
	 * it.
	 */
	static BookshelfDatabase database = new BookshelfDatabase();
	/**
	 * May hold null titles, since setTitle stores whatever title it is given and addFile passes
	 * null.
	 */
	static HashMap titles = new HashMap();
	/**
	 * Minus one means not yet read from preferences; getInitState loads it lazily.
	 */
	private static int initState = -1;
	/**
	 * Only one listener is kept. setListener replaces it, and null makes notifyChanged do nothing.
	 */
	private static BookshelfManager listener = null;
	/**
	 * Filled by putStatus and reloadFolder for NDL paths only. Entries leave through removeRecord,
	 * insertRecords deletions and clearRecentStatuses.
	 */
	private static Hashtable recentStatuses = new Hashtable();
	/**
	 * Built on the first call to getFileFilter.
	 */
	private static FileFilter displayFilter = null;
	public static FileFilter directoryFilter = new DirectoryFilter();
	public static FileFilter bookFileFilter = new BookFileFilter();
	
	/**
	 * Checks the cache first and falls back to the database, caching the status it finds.
	 */
	public static boolean hasRecord(String bookpath) {
		boolean hasRecord = statuses.containsKey(bookpath);
		if (!hasRecord) {
			// A found status is cached so later calls answer from the map. A miss is not cached,
			// so an unknown path queries the database every time.
			BookRecord record = database.findRecord(bookpath);
			if (record != null) {
				statuses.put(bookpath, record.status);
				hasRecord = true;
			}
		}
		return hasRecord;
	}
	
	public static int getInitState() {
		if (initState == -1) {
			SharedPreferences pref = ApplicationInit.appContext.getSharedPreferences(
            		"SYSTEM_SETTING", Context.MODE_PRIVATE);
			// A missing key reads as 0, which isDefaultMode treats as default mode.
			initState = pref.getInt("bookshelf_item_init", 0);
		}
		return initState;
	}

	/**
	 * A time of zero means no record, so one is inserted with the current time and status NEW
	 * before re-reading.
	 */
	public static long getModifiedTime(File file) {
		String path = file.getAbsolutePath();
		long modifiedTime = getRecordTime(path);
		// Example: a file never seen reads 0 here. insertFile writes it as NEW with the current
		// time, and the second read then returns that time from modifiedTimes.
		if (modifiedTime == 0) {
			insertFile(file.getAbsolutePath());
			modifiedTime = getRecordTime(path);
		}
		return modifiedTime;
	}
	
	public static String getTitle(String bookpath) {
		String title = "";
		if (titles != null) {
			// Only paths ending in ndl are looked up in the database; others return whatever title
			// is cached, possibly null.
			if (!titles.containsKey(bookpath) && bookpath.toLowerCase().endsWith("ndl")) {
				BookRecord record = database.findRecord(bookpath);
				if (record != null) {
				    titles.put(bookpath, record.title);
				}
			}
			// Returns null rather than the empty default whenever no title is cached for the path.
			title = (String)titles.get(bookpath);
		}
		return title;
	}
	
	public static void setInitState(int initState) {
		// The field is set before the write, so getInitState sees the new value at once. commit
		// writes synchronously, before this method returns.
		BookshelfCache.initState = initState;
		ApplicationInit.appContext.getSharedPreferences(
				"SYSTEM_SETTING", Context.MODE_PRIVATE)
				.edit()
				.putInt("bookshelf_item_init", initState)
				.commit();
	}

	public static final void setListener(BookshelfManager l) {
		listener = l;
	}
	
	/**
	 * Only resets the status of books recognised by isDefaultBook; others keep theirs.
	 */
	public static final void clearStatus(BookRecord book) {
		if (book != null && !TextUtils.isEmpty(book.path)
				&& isDefaultBook(new File(book.path))) {
			// Changes only the object passed in; neither the database nor the maps are written.
			book.status = BookStatus.NONE;
		}
	}

	/**
	 * Skips paths already in modifiedTimes, so a rescan never inserts a file twice; directories
	 * recurse into their children.
	 */
	public static void scanFile(File file, BookShelfFileFilter rules) {
		// rules decides here, not getFileFilter. Only NeedDisplay passes, so a NoDisplayButInclude
		// folder is not entered. A folder already in modifiedTimes is skipped together with all
		// its children.
		if (file.exists() && rules.classify(file) == DisplayResult.NeedDisplay
				&& modifiedTimes.get(file.getAbsolutePath()) == null) {
			if (file.isFile()) {
				// insertFile puts the path into modifiedTimes, and that is what stops a second
				// insert on a rescan.
				insertFile(file.getAbsolutePath());
			} else {
				File[] children = file.listFiles();
				if (children != null) {
					for (int i = 0; i < children.length; i++) {
						scanFile(children[i], rules);
					}
				}
			}
		}
	}

	public static void addFile(File file) {
		// Through setTitle this writes NONE to the database, clears the title to null and notifies
		// on the calling thread.
		setTitle(file, null, true, false);
	}
	
	public static final void removeTitle(String bookpath) {
		titles.remove(bookpath);
	}
	/**
	 * Holds the database lock so the status update and cache writes are not interleaved with other
	 * writers; async sends the change notice from a new thread.
	 */
	public static void setTitle(File file, String title, boolean resetStatus,
			boolean async) {
		synchronized (database) {
			if (file != null) {
				String path = file.getAbsolutePath();
				if (resetStatus) {
					// Without resetStatus only the maps change, and the database keeps its stored
					// status.
					database.updateStatus(path, BookStatus.NONE);
				}
				putStatus(path, BookStatus.NONE);
				// A null title is stored as null. containsKey in getTitle then stays true, so no
				// database lookup follows.
				titles.put(path, title);
				if (async) {
					// The notice runs on a new thread and may reach the listener after the lock is
					// released.
					new Thread(new NotifyChangeTask(path)).start();
				} else {
				    notifyChanged(path);
				}
			}
		}
	}
	
	/**
	 * Directories are always collected, plain files only when scanMode is 1; every collected path
	 * gets status NONE and the same scan timestamp.
	 */
	private static void collectFiles(final File file, final HashSet files, 
			final int scanMode, long modifiedTime) {
		if (file != null && file.exists() && (file.isDirectory() 
				|| (file.isFile() 
						&& scanMode == 1))) {
			String path = file.getAbsolutePath();
			// files is a set, so a path reached twice is inserted only once.
			files.add(path);
			// Unlike insertFile, this marks scanned paths NONE, not NEW.
			putStatus(path, BookStatus.NONE);
			// The scan time is cached before any row exists; insertNewFiles writes the rows
			// afterwards.
			modifiedTimes.put(path, modifiedTime);
			if (file.isDirectory()) {
				// Children pass through the display filter. The top entries arrive already
				// filtered from scanStorage.
				final File[] files2 = file.listFiles(getFileFilter());
				if (files2 != null) {
					for (final File file2 : files2) {
						collectFiles(file2, files, scanMode, modifiedTime);
					}
				}
			}
		}
	}

	/**
	 * NDL paths are also tracked in recentStatuses; empty paths or null statuses are ignored.
	 */
	private static void putStatus(String path, BookStatus status) {
		if (!TextUtils.isEmpty(path) && status != null ) {
			statuses.put(path, status);
			if (NdlBookCache.isNdlFile(path)) {
				recentStatuses.put(path, status);
			}
		}
	}
	
	private static TaskExecutor scanner;
	
	/**
	 * Does nothing for an empty title; otherwise reloads the cache for every record sharing that
	 * title.
	 */
	public static void reloadFolder(String bookpath, String bookTitle) {
		BookStatus bookStatus = BookStatus.NONE;
		if (!TextUtils.isEmpty(bookTitle)) {
			// The title update writes status NONE for bookpath.
			database.updateTitle(bookpath, bookTitle, bookStatus);
			// Every record that shares the title is copied into the maps, including bookpath's
			// own.
			ArrayList<BookRecord> records = database.findRecordsByTitle(bookTitle);
			if (records != null && !records.isEmpty()) {
				for (BookRecord record : records) {
					if (record != null) {
						modifiedTimes.put(record.path, record.time);
						statuses.put(record.path, record.status);
						// recentStatuses receives only NDL records whose title matches, ignoring
						// case.
						if (record.title.equalsIgnoreCase(bookTitle) 
								&& NdlBookCache.isNdlFile(record.path)) {
						    recentStatuses.put(record.path, record.status);
						}
					}
				}
			}
			// Only bookpath is announced, even when other records were refreshed.
			notifyChanged(bookpath);
		}
	}
	
	/**
	 * All updates share one transaction, so an exception rolls back the whole batch.
	 */
	public static void removeRecords(ArrayList<BookRecord> bookRecords) {
		synchronized (database) {
			if (bookRecords != null && !bookRecords.isEmpty()) {
				SQLiteDatabase db = null;
				try {
					db = database.getWritableDatabase();
					db.beginTransaction();
					for (BookRecord record : bookRecords) {
						// Each record is passed to updateRecord; the maps are not touched here.
						database.updateRecord(db, record);
					}
					db.setTransactionSuccessful();
				} catch (Exception ex) {
					LogUtils.error(ex);
				} finally {
					if (db != null) {
						db.endTransaction();
						// closeDatabase runs only when a database was opened.
						database.closeDatabase(db);
					}
				}
			}
		}
	}
	
	/**
	 * The stored time never moves backwards: if the resolved time is not later than the cached or
	 * stored one, the older value is kept.
	 */
	public static void insertRecords(ArrayList<BookItem> files, BookshelfManager manager) {
		synchronized (database) {
			if (files != null && !files.isEmpty()) {
				SQLiteDatabase db = null;
				try {
					db = database.getWritableDatabase();
					db.beginTransaction();
					for (BookItem file : files) {
						if (file != null) {
							// The key is the path that resolveWritePath gives for file.path, not
							// file.path itself.
							String path = StoragePaths.resolveWritePath(file.path);
							long original = 0;
							if (!TextUtils.isEmpty(path)) {
								// The old time comes from the map or, when missing, from the row
								// read inside this same transaction, which is then cached.
								Long originalTime = (Long)(modifiedTimes.get(path));
								if (originalTime != null) {
									original = originalTime.longValue();
								} else {
									BookRecord record = database.findRecord(path, db);
									if (record != null) {
										original = record.time;
										modifiedTimes.put(path, original);
									}
								}
							}
							long modifiedTime = original;
							// Without a manager the old time is kept. Example: an original of 500
							// and a resolved 300 keep 500, while a resolved 800 saves 800.
							if (manager != null) {
								modifiedTime = manager.resolveTime(file.modifiedTime);
								if (modifiedTime <= original) {
									modifiedTime = original;
								}
							}
							BookRecord record = createRecord(path, modifiedTime, file.status);
							// Action 1 deletes the record; anything else saves it and notifies the
							// listener.
							if (file.action == 1) {
								database.deleteRecord(db, path);
								if (!TextUtils.isEmpty(path)) {
									// All three maps drop the path, so a later read goes back to
									// the database.
									statuses.remove(path);
									recentStatuses.remove(path);
									modifiedTimes.remove(path);
								}
							} else {
								database.saveRecord(db, record); 
								putStatus(record.path, record.status);									
								// The listener is called inside the transaction, before the batch
								// is committed.
								notifyChanged(path);
							}
						}
					}
					db.setTransactionSuccessful();
				} catch (Exception ex) {
					LogUtils.error(ex);
				} finally {
					if (db != null) {
						db.endTransaction();
					}
					database.closeDatabase(db);
				}
			}
		}
	}
	
	/**
	 * Inserts in one transaction; NDL files queue a task on scanner to read their book id in the
	 * background.
	 */
	private static synchronized void insertNewFiles(final HashSet files, final long modifiedTime, final TaskExecutor scanner) {
		// Locks BookshelfCache.class, a different lock from the database object the other batch
		// writers hold.
		if (files != null && !files.isEmpty()) {
			SQLiteDatabase db = null; 
			try {
				db = database.getWritableDatabase();
				db.beginTransaction();
				Iterator itr = files.iterator();
				while (itr.hasNext()) {
					BookRecord record = new BookRecord((String)itr.next());
					record.time = modifiedTime;
					record.status = BookStatus.NONE;
					if (NdlBookCache.isNdlFile(record.path)) {
						// The task is queued before its row is inserted and before the commit.
						TaskExecutor.execute(scanner, new LoadBookInfoTask(record));
					}
					// Rows get NONE and the scan's shared time, matching what collectFiles put in
					// the maps.
					database.insertRecord(db, record); 
				}
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				LogUtils.error(ex);
			} finally {
				if (db != null) {
					db.endTransaction();
				}
				database.closeDatabase(db);
			}
		}
	}
	
	/**
	 * Every file in one scan shares one timestamp, and scanner is replaced per call.
	 */
	private static void scanFiles(final File files[], final int scanMode) {
		if (files != null && files.length > 0) {
			scanner = new TaskExecutor();
			final long modifiedTime = System.currentTimeMillis();
			final HashSet filesAll = new HashSet();
			for (final File file : files) {
				collectFiles(file, filesAll, scanMode, modifiedTime);
			}
			// All rows are written in one call, after the whole tree has been collected.
			insertNewFiles(filesAll, modifiedTime, scanner);
			// finish is called only after insertNewFiles has queued every NDL task.
			scanner.finish();
		}
	}

	/**
	 * Returns true only for an existing file whose status is NEW, or one newly queued for
	 * insertion when saveFile is set.
	 */
	public static boolean ensureRecord(final String path, final boolean saveFile) {
		boolean isNew = true;
		if (!TextUtils.isEmpty(path)) {
			File phantomFile = new File(path);
			if (phantomFile.exists()) {
				if (statuses.containsKey(path)) {
					// Any cached status other than NEW, including NONE and SLOP, answers false.
					if (statuses.get(path) != BookStatus.NEW) {
						isNew = false;
					}
				} else if (saveFile) {
					long modifiedTime = System.currentTimeMillis();
					// The insert runs on its own thread, so the cache is marked NEW before the
					// database row exists.
					new Thread(new InsertRecordTask(path, modifiedTime, phantomFile)).start();
					putStatus(path, BookStatus.NEW);
					// Because the path is marked here, a second call made before the thread ends
					// finds it in statuses and starts no second insert.
					modifiedTimes.put(path, modifiedTime);
				} else {
					isNew = false;
				}
			} else {
				isNew = false;
			}
		} else {
			isNew = false;
		}
		return isNew;
	}
	
	/**
	 * Rebuilds the status and time caches from the database; titles are only added to, never
	 * cleared.
	 */
	public static void reloadCache() {
		if (statuses == null) {
			statuses = new Hashtable();
		} else {
			// Clearing first drops entries for paths whose rows are gone.
			statuses.clear();
		}
		if (modifiedTimes == null) {
			modifiedTimes = new Hashtable();
		} else {
			modifiedTimes.clear();
		}
	    ArrayList<BookRecord> records = database.findAllRecords();
	    if (records != null && !records.isEmpty()) {
	    	for (BookRecord record : records) {
	    		// putStatus skips empty paths and null statuses, but modifiedTimes takes every
	    		// row.
	    		putStatus(record.path, record.status);
                modifiedTimes.put(record.path, record.time);
                // This null check comes after record has already been dereferenced above.
                if (record != null && !TextUtils.isEmpty(record.title)) {
                    titles.put(record.path, record.title);
                }
	    	}
	    }
	}
	
	/**
	 * Mode 0 skips scanning; when the app dir is external, the internal app dir is scanned too.
	 */
	public static void scanStorage(int mode) {
		if (mode != 0) {
			reloadCache();
			final String rootDir = StoragePaths.getAppStorageDir();
			if (!TextUtils.isEmpty(rootDir)) {
				boolean external = false;
				// root is the external dir when the storage dir equals it. Otherwise root is the
				// internal dir, even when the storage dir is neither.
				final String root = rootDir.equals(StoragePaths.getExternalAppDir())
						? StoragePaths.getExternalAppDir()
								: StoragePaths.getInternalAppDir();
				if (rootDir.equals(StoragePaths.getExternalAppDir())) {
					external = true;
				}
				File rootFile = new File(root);
				if (rootFile.exists()) {
					// mode is passed on as scanMode, so only mode 1 collects plain files. Any
					// other non-zero mode collects folders only.
					scanFiles(rootFile.listFiles(getFileFilter()), mode);
					// Init state becomes 1 only when the root exists and was scanned.
					setInitState(1);
				}
				if (external) {
					// The internal dir is scanned after the external one, and that second scan
					// never sets the init state.
					rootFile = new File(StoragePaths.getInternalAppDir());
					if (rootFile.exists()) {
				        scanFiles(rootFile.listFiles(getFileFilter()), mode);
					}	
				}
			}
		}
	}
	
	/**
	 * Writes NONE only when the cached status differs, avoiding needless database writes and
	 * notices.
	 */
	public static void refreshFile(File file) {
		if (file != null) {
			final String path = file.getAbsolutePath();
			final Object value = statuses.get(path);
			// A path missing from statuses gives null, which differs from NONE, so an unknown file
			// is also written and announced.
			if (value != BookStatus.NONE) {
				database.updateStatus(file.getAbsolutePath(), BookStatus.NONE);
				putStatus(path, BookStatus.NONE);
		        notifyChanged(path);				
			}
		}
	}
	
	public static void insertFile(String path) {
		long modifiedTime = System.currentTimeMillis();
		LogUtils.error("insert begin " + System.currentTimeMillis());
		// Every call inserts a new row as NEW with the current time, whether or not a row already
		// exists.
		BookRecord r = createRecord(path, modifiedTime, BookStatus.NEW);
		database.insertRecord(r);
		LogUtils.error("insert end  " + System.currentTimeMillis());
		// The maps are updated only after the database insert returns.
		putStatus(path, BookStatus.NEW);
		modifiedTimes.put(path, modifiedTime);
	}
	
	/**
	 * States 1 and 2 mean the shelf was initialised by scan; anything else is default mode.
	 */
	public static final boolean isDefaultMode() {
		return !(getInitState() == 1 
				|| getInitState() == 2);
	}
	
	public static final void clearRecentStatuses() {
		recentStatuses.clear();
	}

	/**
	 * For NDL files the title is the book id read from the file, and is cached at once.
	 */
	static BookRecord createRecord(String path, long modifiedTime, BookStatus status) {
		BookRecord bookRecord = new BookRecord(path);
		bookRecord.time = modifiedTime;
		bookRecord.status = status;
		if (NdlBookCache.isNdlFile(bookRecord.path)) {
			// Reads the NDL file on the calling thread. A null BookInfo leaves the title unset and
			// caches nothing.
			BookInfo info = NdlBookCache.readBookInfoFromNdl(bookRecord.path);
		    if (info != null) {
			    bookRecord.title = info.getBookId();
			    titles.put(bookRecord.path, bookRecord.title);
		    }
		}
		return bookRecord;
	}

	static void notifyChanged(String path) {
		if (listener != null) {
			// Runs on the caller's thread, inside any lock the caller holds.
			listener.onChanged(path);
		}
	}
	
	/**
	 * Compares case-insensitively with the app storage dir, so only top-level files there can
	 * match; names are lowercased before matching.
	 */
	private static boolean isDefaultBook(File file) {
		boolean isDefaultFile = false;
		if (file != null
				&& file.getParentFile().getAbsolutePath().toLowerCase()
				.equals(StoragePaths.getAppStorageDir().toLowerCase())) {
			Context context = ApplicationInit.appContext;
			String[] defaultBooks = context.getResources().getStringArray(R.array.default_books_name);
			for (int i = 0; i < defaultBooks.length; i++) {
				// Resource names are compared as written, so they must be lowercase in the
				// resource to match.
				if (file.getName().toLowerCase().equals(defaultBooks[i])) {
					isDefaultFile = true;
					break;
				}
			}
		}
		return isDefaultFile;
	}
	
	/**
	 * Double-checked lazy init on Filters.class; the filter is built once from resources.
	 */
	public static FileFilter getFileFilter() {
		if (displayFilter == null) {
			synchronized (Filters.class) {
				if (displayFilter == null) {
					Resources res = ApplicationInit.appContext.getResources();
					String[] excludeFolders = 
						res.getStringArray(R.array.bookShelfFilter);
					String[] excludeFiles = 
						res.getStringArray(R.array.bookShelfIncludeFolder);
					String[] includeFiles = 
						res.getStringArray(R.array.list_file);
					// The arrays become, in this order, the excluded folders (bookShelfFilter),
					// the included folders (bookShelfIncludeFolder) and the book endings
					// (list_file).
					BookShelfFileFilter filter = new BookShelfFileFilter(
							excludeFolders, excludeFiles, includeFiles);
					displayFilter = new DisplayFileFilter(filter);
				}
			}
		}
		return displayFilter;
	}

	public static void resetStatus(String bookpath) {
		if (!TextUtils.isEmpty(bookpath)) {
			Object status = statuses.get(bookpath);
			// Same rule as refreshFile: an uncached path counts as not NONE and is written.
			if (status != BookStatus.NONE) {
				database.updateStatus(bookpath, BookStatus.NONE);
				putStatus(bookpath, BookStatus.NONE);
				notifyChanged(bookpath);
			}
		}
	}

	public static void removeRecord(String path) {
		if (!TextUtils.isEmpty(path)) {
			// The maps are cleared before the row is removed. titles keeps its entry, which
			// removeTitle clears separately.
			statuses.remove(path);
			recentStatuses.remove(path);
			modifiedTimes.remove(path);
			database.removeRecord(path);
		}
	}
	
	/**
	 * A trailing slash marks a folder: its own record is renamed first, then every record under
	 * the prefix.
	 */
	public static void renamePath(String oldPath, String newPath) {
		SQLiteDatabase db = null;
		synchronized (database) {
			// A path without a trailing slash skips the folder step, and only the records that
			// findRecordsByPrefix gives for oldPath are renamed.
			if (!TextUtils.isEmpty(oldPath) && oldPath.endsWith("/")) {
				// the folder's own record is stored without the trailing slash
				String oldDir = oldPath.substring(0, oldPath.length() - 1);
				String newDir = newPath;
				if (!TextUtils.isEmpty(newPath) && newPath.endsWith("/")) {
					newDir = newPath.substring(0, newPath.length() - 1);
				}
				BookRecord record = database.findRecord(oldDir);
				if (record != null && !TextUtils.isEmpty(record.path)) {
					// replace swaps every occurrence, not only the leading prefix.
					record.path = record.path.replace(oldDir, newDir);
					database.replaceRecord(oldDir, record);
					if (statuses != null) {
						statuses.remove(oldDir);
						putStatus(record.path, record.status);
						modifiedTimes.put(record.path, record.time);
					}
				}
			}
			HashMap records = database.findRecordsByPrefix(oldPath);
			if (records != null && !records.isEmpty()) {
				try {
                    db = database.getWritableDatabase();
                    db.beginTransaction();
                    Iterator<Map.Entry<String, BookRecord>> iterator = records.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, BookRecord> entry = iterator.next();
                        if (entry != null) {
                            String key = entry.getKey();
                            BookRecord item = entry.getValue();
                            if (item != null && !TextUtils.isEmpty(item.path)) {
                                item.path = item.path.replace(oldPath, newPath);
                                // The row is found by its old key and given the item's new path.
                                database.updateRecordPath(db, key, item);
                                if (statuses != null) {
                                    statuses.remove(key);
                                    putStatus(item.path, item.status);
                                    modifiedTimes.put(item.path, item.time);
                                }
                            }
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    LogUtils.error(ex);
                } finally {
                    if (db != null) {
                        db.endTransaction();
                    }
                    database.closeDatabase(db);
                }
            }
		}
	}
	
	/**
	 * Returns zero when the path is empty or has no record; callers treat zero as missing.
	 */
	private static long getRecordTime(String path) {
		if (!TextUtils.isEmpty(path)) {
			Long time = (Long)(modifiedTimes.get(path));
			// A map hit never touches the database. A database hit is cached for the next call,
			// and a miss is not.
			if (time != null) {
				return time.longValue();
			}
			BookRecord record = database.findRecord(path);
			if (record != null) {
				long recordTime = record.time;
				modifiedTimes.put(path, recordTime);
				return recordTime;
			}
		}
		return 0;
	}
}
