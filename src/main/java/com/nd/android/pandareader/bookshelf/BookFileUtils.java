/*
 * Static helpers with no state of their own that the shelf calls for file work. They derive names
 * from paths and look up covers beside books or in a cache folder. Shelf folders are listed
 * through BookshelfCache's filter and ordered by sortFiles and then mergeFolders. Renames are
 * carried into BookshelfCache and into the stores passed in. Sorting reads modified times through
 * BookshelfCache, so listing can add records for files it meets for the first time.
 */
package com.nd.android.pandareader.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.nd.android.pandareader.favorite.BookMarkManager;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.CommonUtils;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.StringUtils;
import com.nd.android.pandareader_ssj.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * File helpers of the shelf: names and covers of books, the lists of a shelf folder, renaming,
 * deleting and sending books.
 */
public final class BookFileUtils {

	/** What renameFile answers when the file could not be renamed. */
	public static final int RENAME_FAILED = -1;

	/**
	 * Returned whenever renameTo succeeded; the record updates that follow do not change the
	 * answer.
	 */
	public static final int RENAME_OK = 0;

	/**
	 * Tried in this order, so a .jpg cover is found before a .png or .jpeg of the same name.
	 */
	private static final String[] COVER_ENDINGS = { ".jpg", ".png", ".jpeg" };

	/** The md5 of a text in hex, used as the key of a book's path. */
	public static String computeHash(String text) {
		return CommonUtils.md5(text);
	}

	/** A file name made from a url: its md5. */
	public static String toFileName(String url) {
		// A null url gives the empty string instead of an md5.
		return url == null ? "" : CommonUtils.md5(url);
	}

	public static String getFileKey(String url) {
		return toFileName(url);
	}

	public static String hashPath(String path) {
		// Gives the path's 32-bit hashCode in hex, at most eight characters. A negative code
		// prints in its unsigned form, so -1 gives ffffffff. A null path throws here.
		return Integer.toHexString(path.hashCode());
	}

	public static String formatSize(long size) {
		return StringUtils.formatFileSize(size);
	}

	public static String formatFileSize(long size) {
		return StringUtils.formatFileSize(size);
	}

	/** The name of a book file without its extension. */
	public static String getDisplayName(String name) {
		if (name == null) {
			return "";
		}
		int slash = name.lastIndexOf('/');
		if (slash >= 0) {
			name = name.substring(slash + 1);
		}
		int dot = name.lastIndexOf('.');
		// The dot must be past index 0, so a name like .txt stays whole. Example:
		// /sd/books/a.b.txt gives a.b.
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** Shows the name of the book at path, cut with an ellipsis to fit the width in pixels. */
	public static void setBookName(String path, TextView view, int width) {
		if (view == null) {
			return;
		}
		String name = getDisplayName(path);
		Paint paint = view.getPaint();
		// Trims only when the whole name is wider than width. The room kept is width minus the
		// width of the ellipsis, and breakText counts how many characters fit in it. Example:
		// width 100 and an ellipsis of 12 px leave 88 px for text.
		if (width > 0 && paint != null && paint.measureText(name) > width) {
			int end = paint.breakText(name, true, width - paint.measureText("..."), null);
			name = name.substring(0, Math.max(0, end)) + "...";
		}
		view.setText(name);
	}

	/** The cover picture kept beside a book: the book's name with a picture ending, or null. */
	public static String getCoverPath(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		int dot = path.lastIndexOf('.');
		// The dot counts only when it lies after the last slash, so /a.b/book keeps its whole path
		// as base. Example: /sd/x.txt gives /sd/x, and then /sd/x.jpg, /sd/x.png and /sd/x.jpeg
		// are tried.
		String base = dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
		for (String ending : COVER_ENDINGS) {
			File cover = new File(base + ending);
			if (cover.exists()) {
				return cover.getAbsolutePath();
			}
		}
		return null;
	}

	/** Whether a cover picture can be had for the book. */
	public static boolean canExtractCover(String path) {
		return getCoverPath(path) != null;
	}

	/** The picture the cover of the book is made from, or null. */
	public static String extractCoverImage(String path) {
		return getCoverPath(path);
	}

	/** The folder that the shelf's made covers are kept in. */
	public static File getCoverCacheDir() {
		// Created when missing, so callers may build paths inside it right away.
		File dir = new File(StoragePaths.getAppStorageDir(), "temp/covers");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** Where the made cover of a book is kept. */
	public static String getCoverCacheFilePath(String path) {
		// A null path is treated as empty so that hashPath is never handed null.
		return getCoverCacheDir().getAbsolutePath() + "/" + hashPath(path == null ? "" : path);
	}

	/** The first of the names that starts with the prefix, or null. */
	public static String findFileWithPrefix(String prefix, String[] names) {
		// prefix must not be null. The answer is a full path in the cover folder, not the bare
		// name.
		if (names != null) {
			for (String name : names) {
				if (name != null && name.startsWith(prefix)) {
					return getCoverCacheDir().getAbsolutePath() + "/" + name;
				}
			}
		}
		return null;
	}

	/** The entries of a shelf folder that the shelf shows, folders first. */
	public static ArrayList<File> listShelfFiles(File folder) {
		ArrayList<File> files = new ArrayList<File>();
		// A null folder, or one that cannot be listed, gives an empty list.
		File[] children = folder == null ? null : folder.listFiles(BookshelfCache.getFileFilter());
		if (children != null) {
			ArrayList<File> dirs = new ArrayList<File>();
			for (File child : children) {
				if (child.isDirectory()) {
					dirs.add(child);
				} else {
					files.add(child);
				}
			}
			// Sorting comes before merging, so folders and files are each ordered within their own
			// group before folders are put ahead.
			sortFiles(folder.getAbsolutePath(), files, dirs);
			mergeFolders(dirs, files);
		}
		return files;
	}

	/** The book files of a shelf folder and of its folders. */
	public static ArrayList<File> listBookFiles(File folder) {
		ArrayList<File> books = new ArrayList<File>();
		File[] children = folder == null ? null : folder.listFiles(BookshelfCache.getFileFilter());
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					// Recurses with the same filter at every level. Folders never appear in the
					// result, only the files under them.
					books.addAll(listBookFiles(child));
				} else {
					books.add(child);
				}
			}
		}
		return books;
	}

	/**
	 * Sorts the files and the folders in the shelf's order (AppSettings.getShelfSortMode): 1 by name,
	 * else the last added first; 0 then puts the books of the reading history ahead, the last read
	 * first.
	 */
	public static void sortFiles(String folder, ArrayList files, ArrayList dirs) {
		// The default order is newest first by the time in BookshelfCache's records, not the file
		// system's time. Equal times compare as equal.
		Comparator<Object> order = new Comparator<Object>() {
			@Override
			public int compare(Object a, Object b) {
				// getModifiedTime inserts a record for a file that has none, so sorting can write
				// to the database.
				long ta = BookshelfCache.getModifiedTime((File) a);
				long tb = BookshelfCache.getModifiedTime((File) b);
				return ta == tb ? 0 : (ta > tb ? -1 : 1);
			}
		};
		int mode = AppSettings.getInstance().getShelfSortMode();
		// Mode 1 replaces the time order with names compared ignoring case, for files and folders
		// alike.
		if (mode == 1) {
			order = new Comparator<Object>() {
				@Override
				public int compare(Object a, Object b) {
					return ((File) a).getName().compareToIgnoreCase(((File) b).getName());
				}
			};
		}
		if (files != null) {
			Collections.sort(files, order);
			// Mode 0 sorts a second time. Collections.sort is stable, so unread books, and books
			// of equal rank, keep the time order from the first sort.
			if (mode == 0) {
				final ArrayList<String> read = new ArrayList<String>();
				FavoriteStore store = new FavoriteStore();
				// If the store does not open, read stays empty and every book ranks the same, so
				// the time order stands.
				if (store.open()) {
					Cursor cursor = store.query(true);
					while (cursor != null && cursor.moveToNext()) {
						// A book's position in read, in the order the query gives, is its rank.
						read.add(cursor.getString(cursor.getColumnIndex("AbsoluteFileName")));
					}
					if (cursor != null) {
						cursor.close();
					}
					store.close();
				}
				Collections.sort(files, new Comparator<Object>() {
					@Override
					public int compare(Object a, Object b) {
						int ra = read.indexOf(((File) a).getAbsolutePath());
						int rb = read.indexOf(((File) b).getAbsolutePath());
						// Books missing from the history rank as read.size(), after every read
						// book. Example: with read = [x, y], x ranks 0, y ranks 1 and all others
						// rank 2.
						return (ra == -1 ? read.size() : ra) - (rb == -1 ? read.size() : rb);
					}
				});
			}
		}
		if (dirs != null) {
			// Folders get the base order but never the history pass.
			Collections.sort(dirs, order);
		}
	}

	/** Puts the folders ahead of the files. */
	public static void mergeFolders(ArrayList dirs, ArrayList files) {
		if (dirs != null && files != null) {
			// Inserts at index 0, so the folders lead in their sorted order. Nothing happens
			// unless both lists are non-null.
			files.addAll(0, dirs);
		}
	}

	/** Adds to found the shelf entries of the folder that are not in known yet. */
	public static void loadRecords(String folder, ArrayList<File> known, ArrayList<File> found) {
		File[] children = new File(folder).listFiles(BookshelfCache.getFileFilter());
		if (children != null) {
			for (File child : children) {
				// File equality compares paths, so an entry already in either list is skipped. New
				// entries are appended in listFiles order, unsorted.
				if (!known.contains(child) && !found.contains(child)) {
					found.add(child);
				}
			}
		}
	}

	/** Adds the found entries to the list. */
	public static void mergeRecords(ArrayList<File> found, ArrayList<File> list) {
		// Keeps list's order and appends each found entry once. Each contains check scans the
		// whole list.
		for (File file : found) {
			if (!list.contains(file)) {
				list.add(file);
			}
		}
	}

	/**
	 * Renames a book or folder and hands the new path to the shelf records and to the stores among
	 * the listeners (reading history, bookmarks); answers RENAME_OK or RENAME_FAILED.
	 */
	public static int renameFile(File file, String newPath, List listeners) {
		// Gives up without touching anything when the target already exists, so no file is
		// overwritten.
		if (file == null || TextUtils.isEmpty(newPath) || new File(newPath).exists()) {
			return RENAME_FAILED;
		}
		// The old path is read before renameTo, because file still names the old path afterwards.
		String oldPath = file.getAbsolutePath();
		if (!file.renameTo(new File(newPath))) {
			return RENAME_FAILED;
		}
		// After the rename, file names the old and now missing path, so its isDirectory is false
		// and the new path is what reveals a folder. Folder paths get a trailing slash so that
		// BookshelfCache.renamePath treats them as folders.
		if (file.isDirectory() || new File(newPath).isDirectory()) {
			BookshelfCache.renamePath(oldPath + "/", newPath + "/");
		} else {
			BookshelfCache.renamePath(oldPath, newPath);
		}
		if (listeners != null) {
			for (Object listener : listeners) {
				// Listeners of any other type are ignored. Each store is opened and closed around
				// its single update.
				if (listener instanceof FavoriteStore) {
					FavoriteStore store = (FavoriteStore) listener;
					store.open();
					store.renamePath(oldPath, newPath);
					store.close();
				} else if (listener instanceof BookMarkManager) {
					BookMarkManager marks = (BookMarkManager) listener;
					marks.open();
					marks.renamePath(oldPath, newPath);
					marks.close();
				}
			}
		}
		return RENAME_OK;
	}

	/** The question asked before a book or a folder is deleted, naming it. */
	public static String getDeleteMessage(File file, Activity activity) {
		if (file == null) {
			return "";
		}
		// Folders show their full name, while files lose their extension.
		String name = file.isDirectory() ? file.getName() : getDisplayName(file.getName());
		return activity.getString(R.string.common_dialog_delMsg) + " " + name;
	}

	/** Hands a book to the apps that can send it. */
	public static void sendFile(Activity activity, File file) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			// Any MIME type is offered, so the chooser lists every app that takes a stream. An
			// exception on the way is logged, not thrown.
			intent.setType("*/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			activity.startActivity(Intent.createChooser(intent, file.getName()));
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	/** Whether the shelf holds any book. */
	public static boolean hasLocalBooks(Context context) {
		String root = StoragePaths.getAppStorageDir();
		// Walks the whole storage tree through listBookFiles before answering.
		return !TextUtils.isEmpty(root) && !listBookFiles(new File(root)).isEmpty();
	}

	/** Logs a shelf size that leaves no room for three columns of the style. */
	public static void checkLayout(int shortSide, int longSide, int style) {
		// Logs only when the short side is not positive or the long side is shorter than the short
		// side. style appears only in the message.
		if (shortSide <= 0 || longSide < shortSide) {
			LogUtils.error("shelf layout " + shortSide + "x" + longSide + " style " + style);
		}
	}
}
