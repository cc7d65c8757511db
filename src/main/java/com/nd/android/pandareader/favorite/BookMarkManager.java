/*
 * Stores bookmarks as rows of one SQLite table, reached through a lazily made shared instance.
 * Callers open() before any read or write. While it is closed, writes return false and queries
 * return null. Deleting usually means setting deleteFlag to 1 and SyncFlag to 0, so the row stays
 * for backup. Only deleteMark removes rows. Every lookup except queryMarks skips flagged rows, and
 * every cursor comes back newest MarkTime first. Callers close cursors with closeCursor.
 */
package com.nd.android.pandareader.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.favorite.model.BookMark;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * The bookmarks kept in the private "myCoolUserDB" database, table "bookmark".
 * <p>
 * Readers of its cursors take the columns by their fixed positions (0 path, 1 name, 2 dirty time,
 * 3 page index, 4 mark time, 6 percent, 7 chapter name, 8 chapter index, 9 sync flag, 10 book id,
 * 11 time text, 12 book url, 13 begin offset, 14 link type, 15 delete flag), so new columns only go
 * at the end. A bookmark the reader deletes stays flagged (deleteFlag = 1) until the next backup
 * hands the deletion on.
 */
public class BookMarkManager {

	private static final String DB_NAME = "myCoolUserDB";

	private static final String TABLE = "bookmark";

	/**
	 * The order of this column list fixes the cursor positions that toBookMark and other readers
	 * rely on. It is also the only schema: CREATE TABLE IF NOT EXISTS never changes a table that
	 * already exists.
	 */
	private static final String COLUMNS = "(AbsoluteFileName VARCHAR, MarkName VARCHAR, DirtyTime long, "
			+ "PageIndex int, MarkTime long, MarkPlace long, Percentum int, ChapterName VARCHAR, ChapterIndex int, "
			+ "SyncFlag int, BookId VARCHAR, TimeStr VARCHAR, BookUrl VARCHAR, BeginOffset int, LinkType int, "
			+ "deleteFlag int, SectOffset int, ActualOffset int, Summary VARCHAR, Type int, LineIndex int, "
			+ "Url VARCHAR, BookType int, Md5 VARCHAR, NextPlace long, NextOffset int, StartPos int, EndPos int, "
			+ "Keyword VARCHAR, ReadId VARCHAR, Flags int, ResType int, Source int, CatalogId int);";

	/**
	 * Created on the first getInstance call. The public constructor can still make separate
	 * managers, each with its own connection.
	 */
	private static BookMarkManager instance;

	private SQLiteDatabase db = null;

	public BookMarkManager() {
	}

	public static synchronized BookMarkManager getInstance() {
		if (instance == null) {
			instance = new BookMarkManager();
		}
		return instance;
	}

	/**
	 * Opens the database and creates the table when it is missing.
	 */
	public final synchronized boolean open() {
		try {
			// A connection is reused only while it is still open; a closed one is replaced.
			if (db == null || !db.isOpen()) {
				db = ApplicationInit.appContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			}
			// Runs on every open, so the table exists even after the database file is removed.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " " + COLUMNS);
			return true;
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return false;
	}

	public final boolean isOpen() {
		return db != null && db.isOpen();
	}

	public final synchronized void close() {
		if (db != null) {
			try {
				db.close();
			} catch (Exception e) {
				LogUtils.error(e);
			}
			// Setting db to null makes later execute calls return false and select calls return
			// null until open() runs again.
			db = null;
		}
	}

	/**
	 * Makes sure the bookmark table stands before a sync or the shelf reads it.
	 */
	public final void refresh() {
		// open creates the table when it is missing, and close then releases the connection.
		open();
		close();
	}

	public static void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	private boolean execute(String sql, Object[] args) {
		// A never-opened or closed manager does no write and reports false.
		if (db == null) {
			return false;
		}
		try {
			db.execSQL(sql, args);
			return true;
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return false;
	}

	private Cursor select(String where, String[] args) {
		if (db == null) {
			return null;
		}
		try {
			// A null column list returns every column in table order, which is what position-based
			// readers need. Declared int and long columns compare string arguments as numbers.
			return db.query(TABLE, null, where, args, null, null, "MarkTime desc");
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return null;
	}

	private boolean exists(String where, String[] args) {
		Cursor cursor = select(where, args);
		try {
			// A null cursor, when closed or on a failed query, counts as "no match".
			return cursor != null && cursor.getCount() > 0;
		} finally {
			closeCursor(cursor);
		}
	}

	/** Adds a bookmark. */
	public final boolean addBookMark(BookMark mark) {
		if (db == null || mark == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		// Falls back to the file path when no path is set.
		values.put("AbsoluteFileName", mark.getPath() != null ? mark.getPath() : mark.getFilePath());
		values.put("MarkName", mark.getMarkName());
		values.put("DirtyTime", mark.getDirtyTime());
		values.put("PageIndex", mark.getPageId());
		values.put("MarkTime", mark.getTime());
		values.put("MarkPlace", mark.getLocation());
		values.put("Percentum", mark.getPercent());
		values.put("ChapterName", mark.getChapterName());
		values.put("ChapterIndex", mark.getChapterIndex());
		values.put("SyncFlag", mark.getSyncFlag());
		values.put("BookId", mark.getBookId());
		values.put("TimeStr", mark.getTimeString());
		values.put("BookUrl", mark.getBookUrl());
		values.put("BeginOffset", mark.getBeginOffset());
		values.put("LinkType", mark.getLinkType());
		values.put("deleteFlag", mark.getDelFlag());
		values.put("SectOffset", mark.getSectOffset());
		values.put("ActualOffset", mark.getActualOffset());
		values.put("Summary", mark.getSummary());
		values.put("Type", mark.getType());
		values.put("LineIndex", mark.getLineNum());
		values.put("Url", mark.getUrl());
		values.put("BookType", mark.getBookType());
		values.put("Md5", mark.getMd5());
		values.put("Keyword", mark.getKeyword());
		values.put("ReadId", mark.getReadId());
		values.put("Flags", mark.getFlags());
		values.put("ResType", mark.getResType());
		values.put("Source", mark.getSource());
		values.put("CatalogId", mark.getCatalogId());
		try {
			// SQLiteDatabase.insert returns -1 on failure, and that gives false here. Columns not
			// put here, such as NextPlace or StartPos, are left NULL.
			return db.insert(TABLE, null, values) != -1;
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return false;
	}

	public final boolean add(BookMark mark) {
		return addBookMark(mark);
	}

	public final boolean insertMark(BookMark mark) {
		return addBookMark(mark);
	}

	/**
	 * The text reader's bookmark button on a page that holds a bookmark (found by queryBookmark with
	 * the same values): flags deleted the bookmarks lying on that page, as the reader then tells
	 * "deleted" and shows the button unmarked.
	 */
	public final boolean addBookmark(String location, String bookId, String url, int chapterIndex, String chapterName,
			long pagePos, int pageOffset, long nextPos, int nextOffset, int startPos, int endPos) {
		// A mark is on the page when its StartPos is in the half-open range [startPos, endPos), or
		// when its MarkPlace and SectOffset equal pagePos and pageOffset. For example, with range
		// 100 to 200, StartPos 150 matches and 200 does not. Only the location, chapter index and
		// these positions take part; the other arguments do not.
		return execute("update " + TABLE + " set deleteFlag=1, SyncFlag=0 where deleteFlag=0 and AbsoluteFileName=? "
				+ "and ChapterIndex=? and ((StartPos>=? and StartPos<?) or (MarkPlace=? and SectOffset=?))",
				new Object[] { location, chapterIndex, startPos, endPos, pagePos, pageOffset });
	}

	/** The live bookmarks lying on the text page shown. */
	public final Cursor queryBookmark(String location, String bookId, String url, int chapterIndex, String chapterName,
			long pagePos, int pageOffset, long nextPos, int nextOffset, int startPos, int endPos) {
		// Same page test as addBookmark, so the marks found here are the ones that call flags.
		return select("deleteFlag=0 and AbsoluteFileName=? and ChapterIndex=? and "
				+ "((StartPos>=? and StartPos<?) or (MarkPlace=? and SectOffset=?))",
				new String[] { location, String.valueOf(chapterIndex), String.valueOf(startPos), String.valueOf(endPos),
						String.valueOf(pagePos), String.valueOf(pageOffset) });
	}

	/** Whether the file has no live bookmark of this type. */
	public final boolean isNotExist(String path, int type) {
		// True also when the store is closed, since a null cursor counts as no match.
		return !exists("deleteFlag=0 and AbsoluteFileName=? and Type=?", new String[] { path, String.valueOf(type) });
	}

	/** Whether a bookmark may still be added at this paragraph of an online magazine. */
	public final boolean canAdd(String keyword, int paragraphIndex) {
		// A keyword and paragraph that already have a live bookmark block a second one.
		return !exists("deleteFlag=0 and Keyword=? and PageIndex=?", new String[] { keyword, String.valueOf(paragraphIndex) });
	}

	public final boolean hasBookMark(String path, long offset, int type) {
		// offset is matched against MarkPlace, the stored place of the mark.
		return exists("deleteFlag=0 and AbsoluteFileName=? and MarkPlace=? and Type=?",
				new String[] { path, String.valueOf(offset), String.valueOf(type) });
	}

	public final boolean existsForBook(String bookId, int sectOffset, long location) {
		return exists("deleteFlag=0 and BookId=? and SectOffset=? and MarkPlace=?",
				new String[] { bookId, String.valueOf(sectOffset), String.valueOf(location) });
	}

	public final boolean existsForPath(String path, int sectOffset, String chapterName, long location) {
		// With no chapter name, the chapter is not compared, so a mark at this place in any
		// chapter counts.
		if (chapterName == null) {
			return exists("deleteFlag=0 and AbsoluteFileName=? and SectOffset=? and MarkPlace=?",
					new String[] { path, String.valueOf(sectOffset), String.valueOf(location) });
		}
		return exists("deleteFlag=0 and AbsoluteFileName=? and SectOffset=? and ChapterName=? and MarkPlace=?",
				new String[] { path, String.valueOf(sectOffset), chapterName, String.valueOf(location) });
	}

	/** The live bookmarks of a book. */
	public final Cursor query(String bookId) {
		return select("deleteFlag=0 and BookId=?", new String[] { bookId });
	}

	/** The live bookmarks kept under a file path or an encoded location. */
	public final Cursor queryByPath(String path) {
		return select("deleteFlag=0 and AbsoluteFileName=?", new String[] { path });
	}

	/** A bookmark read from a row of this store's cursors. */
	public static BookMark toBookMark(Cursor c) {
		BookMark mark = new BookMark();
		// Column 0 fills both path and filePath. The cursor must already be on a row, and columns
		// after 22 are not read.
		mark.setPath(c.getString(0));
		mark.setFilePath(c.getString(0));
		mark.setName(c.getString(1));
		mark.setDirtyTime(c.getLong(2));
		mark.setPageIndex(c.getInt(3));
		mark.setTime(c.getLong(4));
		// Column 5 is MarkPlace.
		mark.setLocation(c.getLong(5));
		mark.setPercent(c.getInt(6));
		mark.setChapterName(c.getString(7));
		mark.setChapterIndex(c.getInt(8));
		mark.setSyncFlag(c.getInt(9));
		mark.setBookId(c.getString(10));
		mark.setTimeStr(c.getString(11));
		mark.setBookUrl(c.getString(12));
		mark.setBeginOffset(c.getInt(13));
		mark.setLinkType(c.getInt(14));
		mark.setDelFlag(c.getInt(15));
		mark.setSectOffset(c.getInt(16));
		mark.setActualOffset(c.getInt(17));
		mark.setSummary(c.getString(18));
		mark.setType(c.getInt(19));
		mark.setLineIndex(c.getInt(20));
		mark.setUrl(c.getString(21));
		mark.setBookType(c.getInt(22));
		return mark;
	}

	/** Flags deleted every bookmark of a book, found by its id or its path. */
	public final boolean removeAllBookMarks(String bookId, String path) {
		// Rows match by either key. A null bookId never equals anything in SQL, so only the path
		// then matches. Rows already flagged are flagged again.
		return execute("update " + TABLE + " set deleteFlag=1, SyncFlag=0 where BookId=? or AbsoluteFileName=?",
				new Object[] { bookId, path });
	}

	/** Every bookmark, the deleted ones too, for backing up. */
	public final Cursor queryMarks() {
		return select(null, null);
	}

	/** Flags deleted the bookmark of a file at this place. */
	public final boolean deleteBookMark(String path, int type, String comment, long offset, int pageOffset, int mode) {
		// Only path, type, place and page offset are matched; comment and mode do not take part.
		return execute("update " + TABLE + " set deleteFlag=1, SyncFlag=0 where AbsoluteFileName=? and Type=? and MarkPlace=? and SectOffset=?",
				new Object[] { path, type, offset, pageOffset });
	}

	/** Flags deleted the bookmark of a book (its id and file) at this place, chapter, page and line, with this summary; a book of no id matches the bookmarks of no id. */
	public final boolean removeBookMark(String bookId, String path, long location, int chapterIndex, int pageIndex,
			int lineIndex, String summary, int beginOffset) {
		return execute("update " + TABLE + " set deleteFlag=1, SyncFlag=0 where BookId is ? and AbsoluteFileName is ? and MarkPlace=? "
				+ "and ChapterIndex=? and PageIndex=? and LineIndex=? and Summary is ? and BeginOffset=?",
				new Object[] { bookId, path, location, chapterIndex, pageIndex, lineIndex, summary, beginOffset });
	}

	/** Flags deleted every bookmark of a book's chapter. */
	public final boolean removeBookMarks(String bookId, int chapterIndex) {
		return execute("update " + TABLE + " set deleteFlag=1, SyncFlag=0 where BookId=? and ChapterIndex=?",
				new Object[] { bookId, chapterIndex });
	}

	/** A book or folder was renamed: its bookmarks follow it. */
	public final boolean renamePath(String oldPath, String newPath) {
		// Moves the exact path and everything under oldPath + "/". For example, renaming
		// "/sd/books" to "/sd/novels": the length plus one is 10, and "/sd/books/a.txt" keeps
		// substr from char 10, "/a.txt", to become "/sd/novels/a.txt". "/sd/booksX/a" fails the
		// prefix test and stays.
		return execute("update " + TABLE + " set AbsoluteFileName=? || substr(AbsoluteFileName, ?) "
				+ "where AbsoluteFileName=? or substr(AbsoluteFileName, 1, ?)=?",
				new Object[] { newPath, oldPath.length() + 1, oldPath, oldPath.length() + 1, oldPath + "/" });
	}

	/** Removes a bookmark for good, before a restored copy replaces it. */
	public final boolean deleteMark(String bookId, String path, int position, String chapterName, int beginOffset) {
		// Removes matching rows outright, flagged or not. A match needs the book id or the path,
		// plus both offsets; chapterName is not compared.
		return execute("delete from " + TABLE + " where (BookId=? or AbsoluteFileName=?) and SectOffset=? and BeginOffset=?",
				new Object[] { bookId, path, position, beginOffset });
	}
}
