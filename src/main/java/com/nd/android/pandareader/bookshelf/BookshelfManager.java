/*
 * Keeps the "bookitem" rows of the shelf database through its own BookshelfDatabase helper,
 * opening and closing a connection on every call. findBook fills one BookItem from a row, and
 * loadBooks, updateBook and readCoverTag build on it. updateBook and deleteBook end by calling
 * onChanged, so a BookShelfActivity context redraws. parseTime and resolveTime convert the text
 * and numeric times that the rows carry.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * What the cloud sync keeps of every shelf book (table "bookitem" of the shelf database): its md5,
 * size, cover, delete flag and the time of its last change; and the listener that redraws the
 * shelf when a book's record changes.
 */
public class BookshelfManager {

	static final String TABLE = "bookitem";

	static final String COLUMNS = "(path VARCHAR PRIMARY KEY, md5 VARCHAR, size long, lastOperateTime VARCHAR, "
			+ "coverIndex VARCHAR, delFlag int, downloadUrl VARCHAR, libType VARCHAR, pathHash VARCHAR)";

	/** The form of lastOperateTime. */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private final Context context;

	private final BookshelfDatabase database = new BookshelfDatabase();

	public BookshelfManager(Context context) {
		this.context = context;
	}

	/** A record of the shelf changed: the shelf showing it is redrawn. */
	public void onChanged(String path) {
		// Any other kind of context gets no redraw.
		if (context instanceof BookShelfActivity) {
			((BookShelfActivity) context).postDelayedOverlay();
		}
	}

	/** The time of a lastOperateTime text in ms, 0 when it cannot be read. */
	public final long parseTime(String text) {
		if (TextUtils.isEmpty(text)) {
			return 0L;
		}
		try {
			// A new SimpleDateFormat is made per call because the class is not thread-safe; the
			// default time zone and locale apply.
			Date date = new SimpleDateFormat(TIME_FORMAT).parse(text);
			return date == null ? 0L : date.getTime();
		} catch (ParseException e) {
			LogUtils.debug(e);
		}
		return 0L;
	}

	/** A record time as the shelf keeps it: the time given, or now when none is. */
	public final long resolveTime(long time) {
		// Zero or a negative time means none was given; for example, resolveTime(0) returns the
		// current time.
		return time > 0 ? time : System.currentTimeMillis();
	}

	/** Reads what is kept of the book at path into book; false when nothing is. */
	public final boolean findBook(String path, BookItem book) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = database.getReadableDatabase();
			// Null columns select all columns in table order, which the indices 0 to 8 below rely
			// on; adding a column anywhere but the end would shift them.
			cursor = db.query(TABLE, null, "path=?", new String[] { path }, null, null, null);
			if (cursor.moveToFirst()) {
				book.filePath = cursor.getString(0);
				book.md5 = cursor.getString(1);
				book.size = cursor.getLong(2);
				book.lastOperateTime = cursor.getString(3);
				book.coverIndex = cursor.getString(4);
				book.delFlag = cursor.getInt(5);
				book.downloadUrl = cursor.getString(6);
				book.libType = cursor.getString(7);
				book.pathHash = cursor.getString(8);
				// book's fields are written only when a row is found; otherwise book keeps what it
				// held.
				return true;
			}
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.closeDatabase(db);
		}
		return false;
	}

	/** Everything kept of the shelf's books, their paths taken under the storage folder. */
	public final ArrayList<BookItem> loadBooks() {
		ArrayList<BookItem> books = new ArrayList<BookItem>();
		String root = StoragePaths.getAppStorageDir();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = database.getReadableDatabase();
			cursor = db.query(TABLE, new String[] { "path" }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				BookItem book = new BookItem();
				if (findBook(path, book)) {
					// A path under the storage folder keeps only the part after it: with root
					// "/sd/app", the path "/sd/app/Books/a.txt" becomes "/Books/a.txt". Other
					// paths stay whole.
					book.path = root != null && path.startsWith(root) ? path.substring(root.length()) : path;
					books.add(book);
				}
			}
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.closeDatabase(db);
		}
		return books;
	}

	/**
	 * Keeps what the sync knows of the book at path; with keepTime the stored time of the last
	 * change stays.
	 */
	public final void updateBook(BookItem book, String path, boolean keepTime) {
		BookItem old = new BookItem();
		boolean known = findBook(path, old);
		ContentValues values = new ContentValues();
		values.put("path", path);
		values.put("md5", book.md5);
		values.put("size", book.size);
		// With keepTime set but no stored row, the book's own time is written.
		values.put("lastOperateTime", keepTime && known ? old.lastOperateTime : book.lastOperateTime);
		values.put("coverIndex", book.coverIndex);
		values.put("delFlag", book.delFlag);
		values.put("downloadUrl", book.downloadUrl);
		values.put("libType", book.libType);
		values.put("pathHash", book.pathHash);
		SQLiteDatabase db = null;
		try {
			db = database.getWritableDatabase();
			// Replace writes the whole row, so every column except path, and possibly the time,
			// comes from book.
			db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			database.closeDatabase(db);
		}
		// This is called even when the write failed, since failures are only logged.
		onChanged(path);
	}

	/** Takes the book off the shelf: its file, its sync record and its shelf record. */
	public final void deleteBook(String path) {
		File file = new File(path);
		// A failed file delete is logged, and the records are still removed.
		if (file.exists() && !file.delete()) {
			LogUtils.error("delete failed: " + path);
		}
		SQLiteDatabase db = null;
		try {
			db = database.getWritableDatabase();
			db.delete(TABLE, "path=?", new String[] { path });
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			database.closeDatabase(db);
		}
		BookshelfCache.removeRecord(path);
		onChanged(path);
	}

	/**
	 * The cover chosen for the book: type 2 with the number of one of the shelf's covers when the
	 * sync gave one; false when none was chosen.
	 */
	public final boolean readCoverTag(String path, CoverTag tag) {
		BookItem book = new BookItem();
		// tag stays untouched when false is returned.
		if (findBook(path, book) && !TextUtils.isEmpty(book.coverIndex)) {
			tag.type = 2;
			tag.value = book.coverIndex;
			return true;
		}
		return false;
	}
}
