/*
 * Each public method opens the E-ZINE database itself and closes it in finally, so no connection
 * outlives a call; open also makes sure table magazine exists. addBook writes rows from a
 * BookAttributes, find reads them back into one, and saveLocation and saveProgress update them in
 * place. All of these are keyed on the _id that addBook returns as text. The table helpers take a
 * handle from the caller and do not close it.
 */
package com.nd.android.pandareader.bookread.ndb.magazine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.pandareaderlib.parser.ndb.element.BookAttributes;

import java.util.ArrayList;
import java.util.List;

/**
 * The magazine database ("E-ZINE"): table magazine keeps the attributes of each NDB magazine
 * opened (its series attribute holds its path or location key), the page it was left at and its
 * encoded location; table ebook keeps the places of NDB text books.
 */
public final class MagazineStore {
	private static final String DATABASE = "E-ZINE";
	/**
	 * The order must match the data array in addBook, which pairs the two by index.
	 */
	private static final String[] COLUMNS = { "title", "isbn", "author", "category", "version", "publisher", "series",
			"language", "cover_image", "file_path", "summary" };

	private static SQLiteDatabase open(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase(DATABASE, 0, null);
		verifyMagazineTable(db);
		return db;
	}

	/** Creates table magazine when it is missing; false when that fails */
	public static boolean verifyMagazineTable(SQLiteDatabase db) {
		try {
			// series is UNIQUE, which is what lets addBook replace a magazine of the same path.
			db.execSQL("CREATE TABLE IF NOT EXISTS magazine (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, isbn TEXT,"
					+ " author TEXT, category TEXT, version TEXT, publisher TEXT, series TEXT UNIQUE, language TEXT,"
					+ " cover_image TEXT, file_path TEXT, summary TEXT, page_count INTEGER, chapter_count INTEGER,"
					+ " page_index INTEGER DEFAULT 0, page_label TEXT, location TEXT)");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Creates table ebook when it is missing; false when that fails */
	public static boolean verifyEbookTable(SQLiteDatabase db) {
		try {
			// open only checks table magazine, so code using ebook must first have created it
			// through this method.
			db.execSQL("CREATE TABLE IF NOT EXISTS ebook (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id TEXT UNIQUE, location TEXT)");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Drops the tables of the database other than magazine and ebook */
	public static void removeStaleTables(SQLiteDatabase db) {
		// The names are collected first and the tables dropped only after the cursor is closed, so
		// the schema does not change under an open cursor on sqlite_master.
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
		List stale = new ArrayList();
		try {
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				// android_metadata and names starting with sqlite_ belong to Android and SQLite
				// themselves, so they are kept.
				if (!name.equals("magazine") && !name.equals("ebook") && !name.equals("android_metadata")
						&& !name.startsWith("sqlite_")) {
					stale.add(name);
				}
			}
		} finally {
			cursor.close();
		}
		for (Object name : stale) {
			// The name is quoted, so names with spaces or keywords still drop. A failing drop
			// throws out of the method.
			db.execSQL("DROP TABLE IF EXISTS \"" + name + "\"");
		}
	}

	/**
	 * Stores a magazine (the series attribute holds its path); a magazine of the same path is
	 * replaced. Returns its id.
	 */
	public static String addBook(Context context, BookAttributes attributes) {
		SQLiteDatabase db = open(context);
		try {
			ContentValues values = new ContentValues();
			String[] data = { attributes.getTitle(), attributes.getIsbn(), attributes.getAuthor(), attributes.getCategory(),
					attributes.getVersion(), attributes.getPublisher(), attributes.getSeries(), attributes.getLanguage(),
					attributes.getCoverImage(), attributes.getFilePath(), attributes.getSummary() };
			for (int i = 0; i < COLUMNS.length; i++) {
				values.put(COLUMNS[i], data[i]);
			}
			values.put("page_count", attributes.getPageCount());
			values.put("chapter_count", attributes.getChapterCount());
			// With CONFLICT_REPLACE, SQLite deletes the row holding the same series and inserts a
			// new one. The magazine therefore gets a new _id, its page_index goes back to 0, and
			// page_label and location become null. A failed insert returns -1, handed back as the
			// text "-1".
			return String.valueOf(db.insertWithOnConflict("magazine", null, values, SQLiteDatabase.CONFLICT_REPLACE));
		} finally {
			db.close();
		}
	}

	/** The magazine of id bookId, null when there is none */
	public static BookAttributes findByBookId(Context context, String bookId) {
		return find(context, "_id = ?", bookId);
	}

	/** The magazine whose path (series) is path, null when there is none */
	public static BookAttributes findByPath(Context context, String path) {
		return find(context, "series = ?", path);
	}

	private static BookAttributes find(Context context, String where, String value) {
		SQLiteDatabase db = open(context);
		Cursor cursor = null;
		try {
			// where comes only from the two callers, and value is bound as an argument. If several
			// rows match, only the first is read.
			cursor = db.query("magazine", null, where, new String[] { value }, null, null, null);
			if (!cursor.moveToFirst()) {
				return null;
			}
			BookAttributes attributes = new BookAttributes();
			// page_index, page_label and location are not read back here.
			attributes.setId(cursor.getString(cursor.getColumnIndex("_id")));
			attributes.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			attributes.setIsbn(cursor.getString(cursor.getColumnIndex("isbn")));
			attributes.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
			attributes.setCategory(cursor.getString(cursor.getColumnIndex("category")));
			attributes.setVersion(cursor.getString(cursor.getColumnIndex("version")));
			attributes.setPublisher(cursor.getString(cursor.getColumnIndex("publisher")));
			attributes.setSeries(cursor.getString(cursor.getColumnIndex("series")));
			attributes.setLanguage(cursor.getString(cursor.getColumnIndex("language")));
			attributes.setCoverImage(cursor.getString(cursor.getColumnIndex("cover_image")));
			attributes.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
			attributes.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
			attributes.setPageCount(cursor.getInt(cursor.getColumnIndex("page_count")));
			attributes.setChapterCount(cursor.getInt(cursor.getColumnIndex("chapter_count")));
			return attributes;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}

	/** Keeps where a magazine was left, as its reader encodes it */
	public static void saveLocation(Context context, String bookId, String location) {
		SQLiteDatabase db = open(context);
		try {
			ContentValues values = new ContentValues();
			values.put("location", location);
			// The update changes nothing when no row has that id; no row is created.
			db.update("magazine", values, "_id = ?", new String[] { bookId });
		} finally {
			db.close();
		}
	}

	/** Keeps the page a magazine was left at and its label */
	public static void saveProgress(Context context, String bookId, int pageIndex, String pageLabel) {
		SQLiteDatabase db = open(context);
		try {
			ContentValues values = new ContentValues();
			values.put("page_index", pageIndex);
			values.put("page_label", pageLabel);
			// As with saveLocation, an unknown id is silently ignored.
			db.update("magazine", values, "_id = ?", new String[] { bookId });
		} finally {
			db.close();
		}
	}
}
