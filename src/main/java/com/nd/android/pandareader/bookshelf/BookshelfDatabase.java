/*
 * Stores one row per shelf path in the "bookshelf" table, and also creates the "bookitem" table of
 * BookshelfManager in the same database file. Each public method works in one of two ways: it
 * opens its own connection and closes it in a finally block, or it takes a SQLiteDatabase from the
 * caller and leaves it open, so several writes can share one connection. toValues and toRecord map
 * a BookRecord to and from the column order of COLUMNS, with the status kept as its enum ordinal.
 * Failures in the self-opening methods are logged and swallowed, so the caller gets an empty
 * result or no change.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The shelf's records of its books and folders, one row per path: the book id read from an NDL
 * file (title), the shelf status and the time the entry was added or last changed. Kept in the
 * private "BookShelfDB" database, table "bookshelf".
 */
public final class BookshelfDatabase extends SQLiteOpenHelper {

	static final String DB_NAME = "BookShelfDB";

	private static final String TABLE = "bookshelf";

	/**
	 * toRecord reads columns by index, so this order must match the indices 0 to 3 it uses.
	 */
	private static final String[] COLUMNS = { "path", "title", "status", "time" };

	public BookshelfDatabase() {
		// The version is 1 and onUpgrade is empty, so changing either table's schema needs a
		// raised version and upgrade code; otherwise existing installs keep the old tables.
		super(ApplicationInit.appContext, DB_NAME, null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (path VARCHAR PRIMARY KEY, title VARCHAR, status int, time long);");
		// Both tables live here because BookshelfManager reads and writes "bookitem" through its
		// own BookshelfDatabase instance.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + BookshelfManager.TABLE + " " + BookshelfManager.COLUMNS);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public final void closeDatabase(SQLiteDatabase db) {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	private static ContentValues toValues(BookRecord record) {
		ContentValues values = new ContentValues();
		values.put("path", record.path);
		values.put("title", record.title);
		// A null status is stored as NONE. The stored ordinal ties each row to the order of the
		// BookStatus constants, so reordering them changes what old rows mean.
		values.put("status", (record.status == null ? BookStatus.NONE : record.status).ordinal());
		values.put("time", record.time);
		return values;
	}

	private static BookRecord toRecord(Cursor cursor) {
		BookRecord record = new BookRecord(cursor.getString(0));
		record.title = cursor.getString(1);
		int status = cursor.getInt(2);
		BookStatus[] statuses = BookStatus.values();
		// An ordinal outside the enum, such as 7 when BookStatus has fewer constants, falls back
		// to NONE instead of throwing.
		record.status = status >= 0 && status < statuses.length ? statuses[status] : BookStatus.NONE;
		record.time = cursor.getLong(3);
		return record;
	}

	private ArrayList<BookRecord> query(String where, String[] args) {
		ArrayList<BookRecord> records = new ArrayList<BookRecord>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			cursor = db.query(TABLE, COLUMNS, where, args, null, null, null);
			while (cursor.moveToNext()) {
				records.add(toRecord(cursor));
			}
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase(db);
		}
		return records;
	}

	public final BookRecord findRecord(String path) {
		ArrayList<BookRecord> records = query("path=?", new String[] { path });
		// path is the primary key, so at most one row matches.
		return records.isEmpty() ? null : records.get(0);
	}

	/** Looks the record up in a database already open, which stays open. */
	public final BookRecord findRecord(String path, SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE, COLUMNS, "path=?", new String[] { path }, null, null, null);
			if (cursor.moveToFirst()) {
				return toRecord(cursor);
			}
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public final ArrayList<BookRecord> findAllRecords() {
		return query(null, null);
	}

	public final ArrayList<BookRecord> findRecordsByTitle(String title) {
		return query("title=?", new String[] { title });
	}

	/** The records at the path and below it, by path. */
	public final HashMap<String, BookRecord> findRecordsByPrefix(String prefix) {
		HashMap<String, BookRecord> map = new HashMap<String, BookRecord>();
		// substr(path, 1, n) takes the first n characters of path, where n is the prefix's length;
		// a prefix "/sd/Books" of 9 characters matches every path whose first 9 characters equal
		// it.
		for (BookRecord record : query("substr(path, 1, ?)=?", new String[] { String.valueOf(prefix.length()), prefix })) {
			map.put(record.path, record);
		}
		return map;
	}

	private void write(String sql, Object[] args) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.execSQL(sql, args);
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			closeDatabase(db);
		}
	}

	public final void insertRecord(BookRecord record) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			insertRecord(db, record);
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			closeDatabase(db);
		}
	}

	/** Adds the record, replacing the one of the same path. */
	public final void insertRecord(SQLiteDatabase db, BookRecord record) {
		// Unlike the one-argument form, this lets exceptions reach the caller, which owns db.
		db.insertWithOnConflict(TABLE, null, toValues(record), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public final void saveRecord(SQLiteDatabase db, BookRecord record) {
		insertRecord(db, record);
	}

	/** Writes the status and time of the record. */
	public final void updateRecord(SQLiteDatabase db, BookRecord record) {
		ContentValues values = new ContentValues();
		values.put("status", (record.status == null ? BookStatus.NONE : record.status).ordinal());
		values.put("time", record.time);
		// The title column is not written here, and a record whose path has no row changes
		// nothing.
		db.update(TABLE, values, "path=?", new String[] { record.path });
	}

	/** Moves the record kept under oldPath to the record's path. */
	public final void updateRecordPath(SQLiteDatabase db, String oldPath, BookRecord record) {
		// When oldPath equals the record's path, the net effect is just a rewrite of that row.
		db.delete(TABLE, "path=?", new String[] { oldPath });
		insertRecord(db, record);
	}

	public final void replaceRecord(String oldPath, BookRecord record) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			updateRecordPath(db, oldPath, record);
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			closeDatabase(db);
		}
	}

	public final void deleteRecord(SQLiteDatabase db, String path) {
		db.delete(TABLE, "path=?", new String[] { path });
	}

	public final void removeRecord(String path) {
		write("delete from " + TABLE + " where path=?", new Object[] { path });
	}

	public final void updateStatus(String path, BookStatus status) {
		// status must not be null: its ordinal is taken here, outside the try in write, so a null
		// throws to the caller instead of being logged.
		write("update " + TABLE + " set status=? where path=?", new Object[] { status.ordinal(), path });
	}

	public final void updateTitle(String path, String title) {
		write("update " + TABLE + " set title=? where path=?", new Object[] { title, path });
	}

	public final void updateTitle(String path, String title, BookStatus status) {
		// The same holds for status here: a null throws before write runs.
		write("update " + TABLE + " set title=?, status=? where path=?", new Object[] { title, status.ordinal(), path });
	}
}
