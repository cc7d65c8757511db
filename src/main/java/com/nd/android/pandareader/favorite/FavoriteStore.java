/*
 * Wraps one SQLiteDatabase handle in db. open creates or reopens it and makes sure the three
 * tables exist, every other method works only while it is open and returns false or null
 * otherwise, and close drops it. History rows are written through toValues and read back through
 * toItem by column position. A remove is a hard delete; a disable only sets deleteFlag, so the
 * live queries skip the row while the backup queries still return it. Many public methods forward
 * to one implementation, so different caller names run the same SQL, and notes follow a similar
 * path through their own methods.
 */
package com.nd.android.pandareader.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.favorite.model.BookNoteItem;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.favorite.note.NoteBean;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;

/**
 * The reading history and book notes kept in the private "myHistroyDB" database.
 * <p>
 * Table "histroy" holds one row per reading record; readers of its cursors take the columns by
 * their fixed positions (0 path, 1 name, 2 location, 3 section offset, 8 chapter name, 9 chapter
 * index, 11 book id, 14 url, 15 actual offset, 16 link type, 17 delete flag, ...), so new columns
 * only go at the end. A record is never updated in place: the old one is disabled (deleteFlag = 1)
 * and a new one is added. Table "bookposition" has the same columns and keeps the positions of
 * online books; table "booknote" holds the notes (0 id, 17 begin, 18 end, 19 colour, 20 remark,
 * 22 delete flag).
 */
public class FavoriteStore {

	/**
	 * openOrCreateDatabase keys the file by this name, so a different name would open a new, empty
	 * database.
	 */
	private static final String DB_NAME = "myHistroyDB";

	static final String TABLE_HISTORY = "histroy";

	static final String TABLE_POSITION = "bookposition";

	static final String TABLE_NOTE = "booknote";

	/**
	 * This order fixes the cursor positions that toItem and the callers use; the same list creates
	 * both "histroy" and "bookposition".
	 */
	private static final String HISTORY_COLUMNS = "(AbsoluteFileName VARCHAR, BookName VARCHAR, MarkPlace long, "
			+ "SectOffset int, SyncFlag int, LastReadTime long, PageIndex int, Percentum int, ChapterName VARCHAR, "
			+ "ChapterIndex int, BookTitle VARCHAR, BookId VARCHAR, ViewMode int, TimeStr VARCHAR, BookUrl VARCHAR, "
			+ "ActualOffset int, LinkType int, deleteFlag int, Type int, BookType int, EntryName VARCHAR, "
			+ "Md5 VARCHAR, DirtyTime long, SiteId VARCHAR, SiteFlag int, Note VARCHAR, Flag int, ResType int, "
			+ "Source int, CoverUrl VARCHAR, Encoding int, MarkId int, LineIndex int, ReadId VARCHAR, "
			+ "UrlType int, State int, ParentId long, Description VARCHAR);";

	/**
	 * _id is filled by SQLite on insert, which is why the note toValues never sets it.
	 */
	private static final String NOTE_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, AbsoluteFileName VARCHAR, "
			+ "BookName VARCHAR, MarkTime long, PageIndex int, SyncFlag int, CreateTime long, SectOffset int, "
			+ "Percentum int, ChapterName VARCHAR, ChapterIndex int, Type int, BookId VARCHAR, MarkPlace long, "
			+ "TimeStr VARCHAR, BookUrl VARCHAR, NoteText VARCHAR, BeginOffset long, EndOffset long, Color int, "
			+ "Remark VARCHAR, LinkType int, deleteFlag int, BookSize long, AccessLevel int, Md5 VARCHAR, "
			+ "DirtyTime long, Url VARCHAR, ResourceId VARCHAR, ResourceType int);";

	/** The open database, or null while the store is closed. */
	public SQLiteDatabase db = null;

	public FavoriteStore() {
	}

	/**
	 * Opens the database and creates the tables that are missing.
	 */
	public final synchronized boolean open() {
		try {
			if (db == null || !db.isOpen()) {
				// Only a missing or closed handle is replaced, so calling open twice keeps the
				// same one.
				db = ApplicationInit.appContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			}
			// These statements run on every open; an existing table is left unchanged even when
			// its columns differ from the lists above.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_HISTORY + " " + HISTORY_COLUMNS);
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_POSITION + " " + HISTORY_COLUMNS);
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NOTE + " " + NOTE_COLUMNS);
			return true;
		} catch (Exception e) {
			// On failure the handle may stay null, and every query then returns null and every
			// write false.
			LogUtils.error(e);
		}
		return false;
	}

	/**
	 * Opens the store once to check that its tables can be made, then closes it again.
	 */
	public final boolean initialize() {
		boolean ok = open();
		// The store is closed whatever the result, so a caller must call open before using it.
		close();
		return ok;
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
			// Cleared even when close threw, so isOpen and the helpers below treat the store as
			// closed.
			db = null;
		}
	}

	public static void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	// ---------------------------------------------------------------- history rows

	private static ContentValues toValues(FavoriteItem item) {
		ContentValues values = new ContentValues();
		// Paths fall back to getFilePath and urls to getBookUrl, matching toItem, which fills both
		// fields from one column; BookName and BookTitle both take getTitle, and EntryName is
		// never written.
		values.put("AbsoluteFileName", item.getPath() != null ? item.getPath() : item.getFilePath());
		values.put("BookName", item.getTitle());
		values.put("MarkPlace", item.getLocation());
		values.put("SectOffset", item.getSectOffset());
		values.put("SyncFlag", item.getSyncFlag());
		values.put("LastReadTime", item.getTime());
		values.put("PageIndex", item.getPageIndex());
		values.put("Percentum", item.getPercent());
		values.put("ChapterName", item.getChapterName());
		values.put("ChapterIndex", item.getChapterIndex());
		values.put("BookTitle", item.getTitle());
		values.put("BookId", item.getBookId());
		values.put("ViewMode", item.getViewMode());
		values.put("TimeStr", item.getTimeString());
		values.put("BookUrl", item.getUrl() != null ? item.getUrl() : item.getBookUrl());
		values.put("ActualOffset", item.getActualOffset());
		values.put("LinkType", item.getLinkType());
		values.put("deleteFlag", item.getDelFlag());
		values.put("Type", item.getType());
		values.put("BookType", item.getBookType());
		values.put("Md5", item.getMd5());
		values.put("DirtyTime", item.getDirtyTime());
		values.put("SiteId", item.getSiteId());
		values.put("SiteFlag", item.getSiteFlag());
		values.put("Note", item.getNote());
		values.put("Flag", item.getFlags());
		values.put("ResType", item.getResType());
		values.put("Source", item.getSource());
		values.put("CoverUrl", item.getCoverUrl());
		values.put("Encoding", item.getEncoding());
		values.put("MarkId", item.getMarkId());
		values.put("LineIndex", item.getLineIndex());
		values.put("ReadId", item.getReadId());
		values.put("UrlType", item.getUrlType());
		values.put("State", item.getState());
		values.put("ParentId", item.getParentId());
		values.put("Description", item.getDescription());
		return values;
	}

	private static FavoriteItem toItem(Cursor c) {
		FavoriteItem item = new FavoriteItem();
		// Indexes follow HISTORY_COLUMNS; 10 BookTitle, 20 EntryName and 31 MarkId are not read,
		// so a mark id set by update never reaches the item.
		item.setPath(c.getString(0));
		item.setFilePath(c.getString(0));
		item.setName(c.getString(1));
		item.setLocation(c.getLong(2));
		item.setSectOffset(c.getInt(3));
		item.setSyncFlag(c.getInt(4));
		item.setTime(c.getLong(5));
		item.setPageIndex(c.getInt(6));
		item.setPercent(c.getInt(7));
		item.setChapterName(c.getString(8));
		item.setChapterIndex(c.getInt(9));
		item.setBookId(c.getString(11));
		item.setViewMode(c.getInt(12));
		item.setTimeStr(c.getString(13));
		item.setUrl(c.getString(14));
		item.setBookUrl(c.getString(14));
		item.setActualOffset(c.getInt(15));
		item.setLinkType(c.getInt(16));
		item.setDelFlag(c.getInt(17));
		item.setType(c.getInt(18));
		item.setBookType(c.getInt(19));
		item.setMd5(c.getString(21));
		item.setDirtyTime(c.getLong(22));
		item.setSiteId(c.getString(23));
		item.setSiteFlag(c.getInt(24));
		item.setNote(c.getString(25));
		item.setFlags(c.getInt(26));
		item.setResType(c.getInt(27));
		item.setSource(c.getInt(28));
		item.setCoverUrl(c.getString(29));
		item.setEncoding(c.getInt(30));
		item.setLineIndex(c.getInt(32));
		item.setReadId(c.getString(33));
		item.setUrlType(c.getInt(34));
		item.setState(c.getInt(35));
		item.setParentId(c.getLong(36));
		item.setDescription(c.getString(37));
		return item;
	}

	private boolean insert(String table, FavoriteItem item) {
		if (db == null || item == null) {
			return false;
		}
		try {
			// SQLiteDatabase.insert returns -1 on failure; an exception is logged and also
			// reported as false.
			return db.insert(table, null, toValues(item)) != -1;
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return false;
	}

	private Cursor select(String table, String where, String[] args, String order) {
		if (db == null) {
			return null;
		}
		try {
			// A null column list selects every column in table order, which is why readers may
			// index by position.
			return db.query(table, null, where, args, null, null, order);
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return null;
	}

	private FavoriteItem first(Cursor cursor) {
		FavoriteItem item = null;
		try {
			// Callers order newest first, so this is the newest matching row; the cursor is closed
			// in every case.
			if (cursor != null && cursor.moveToFirst()) {
				item = toItem(cursor);
			}
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			closeCursor(cursor);
		}
		return item;
	}

	private boolean execute(String sql, Object[] args) {
		if (db == null) {
			return false;
		}
		try {
			// Values go in as bound arguments, so a quote in a path does not change the statement.
			db.execSQL(sql, args);
			return true;
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return false;
	}

	/** Adds a reading record. */
	public final boolean addHistory(FavoriteItem item) {
		// The row is added as it is; older rows of the same book stay live, unlike in saveEntry.
		return insert(TABLE_HISTORY, item);
	}

	/**
	 * add, addItem, insert and insertFavorite all forward to addHistory.
	 */
	public final boolean add(FavoriteItem item) {
		return addHistory(item);
	}

	public final boolean addItem(FavoriteItem item) {
		return addHistory(item);
	}

	public final boolean insert(FavoriteItem item) {
		return addHistory(item);
	}

	public final boolean insertFavorite(FavoriteItem item) {
		return addHistory(item);
	}

	/** Keeps the position of an online book, one row per book id. */
	public final boolean saveOnlineHistory(FavoriteItem item) {
		if (!TextUtils.isEmpty(item.getBookId())) {
			// Rows of the book id are deleted before the insert, keeping one per id; without an id
			// nothing is deleted and each call adds a row.
			execute("delete from " + TABLE_POSITION + " where BookId=?", new Object[] { item.getBookId() });
		}
		return insert(TABLE_POSITION, item);
	}

	public final boolean addOnlineRecord(FavoriteItem item) {
		return saveOnlineHistory(item);
	}

	public final boolean insertPosition(FavoriteItem item) {
		// Unlike saveOnlineHistory, older rows of the book stay.
		return insert(TABLE_POSITION, item);
	}

	public final boolean deletePosition(String path) {
		return execute("delete from " + TABLE_POSITION + " where AbsoluteFileName=?", new Object[] { path });
	}

	/** Drops the online position kept for the book stored at this path. */
	public final boolean updateOnlineRecord(String path) {
		return deletePosition(path);
	}

	/**
	 * Records the reading of one entry (chapter) of a file or archive: the entry's old record is
	 * disabled and a new one is added with the given progress.
	 */
	private boolean saveEntry(String path, String chapterName, int chapterIndex, int percent, long time) {
		// Disabling before adding leaves the new row as the only live one for this path and
		// chapter: reading chapter "Ch2" twice leaves two rows, only the newer one live.
		disableChapterHistory(path, chapterName);
		FavoriteItem item = new FavoriteItem();
		item.setPath(path);
		item.setChapterName(chapterName);
		item.setChapterIndex(chapterIndex);
		item.setPercent(percent);
		item.setTime(time);
		return addHistory(item);
	}

	public final boolean saveHistory(String path, String absolutePath, int percent, String entryName) {
		// Uses the current time and chapter index 0, with the entry name stored as the chapter
		// name.
		return saveEntry(path, entryName, 0, percent, System.currentTimeMillis());
	}

	public final boolean saveHistory(String path, String entryName, long time, int percent, int chapterIndex,
			String chapterName) {
		return saveEntry(path, chapterName, chapterIndex, percent, time);
	}

	public final boolean saveReadPosition(String path, String absolutePath, int percent, String entryName) {
		return saveHistory(path, absolutePath, percent, entryName);
	}

	public final boolean insertRecord(String path, String absolutePath, int percent, String entryName) {
		return saveHistory(path, absolutePath, percent, entryName);
	}

	public final boolean addEntryHistory(String path, String absolutePath, int percent, String entryName) {
		return saveHistory(path, absolutePath, percent, entryName);
	}

	public final boolean addCompressHistory(String path, String entryName, int entryIndex, int percent) {
		return saveEntry(path, entryName, entryIndex, percent, System.currentTimeMillis());
	}

	public final boolean record(String path, String entryName, int entryIndex, int percent) {
		return addCompressHistory(path, entryName, entryIndex, percent);
	}

	public final boolean addRecord(String path, String entryName) {
		// Progress and chapter index are both 0, with the current time.
		return saveEntry(path, entryName, 0, 0, System.currentTimeMillis());
	}

	/** Disables every record of the file. */
	public final boolean disableHistory(String path) {
		// The rows stay in the table: query and the by-path lookups skip them, while
		// queryFavorites() still returns them.
		return execute("update " + TABLE_HISTORY + " set deleteFlag=1 where AbsoluteFileName=?", new Object[] { path });
	}

	public final boolean updateHistory(String path) {
		return disableHistory(path);
	}

	/** Disables the records of one entry (chapter) of the file. */
	public final boolean disableChapterHistory(String path, String chapterName) {
		if (chapterName == null) {
			// In SQL "= ?" with null is never true, so a null chapter name needs "is null" to
			// match.
			return execute("update " + TABLE_HISTORY + " set deleteFlag=1 where AbsoluteFileName=? and ChapterName is null",
					new Object[] { path });
		}
		return execute("update " + TABLE_HISTORY + " set deleteFlag=1 where AbsoluteFileName=? and ChapterName=?",
				new Object[] { path, chapterName });
	}

	public final boolean removeHistory(String path) {
		// A hard delete of every row of the path, live or disabled; remove, removeByPath and
		// deleteFavoriteByPath forward here.
		return execute("delete from " + TABLE_HISTORY + " where AbsoluteFileName=?", new Object[] { path });
	}

	public final boolean remove(String path) {
		return removeHistory(path);
	}

	public final boolean removeByPath(String path) {
		return removeHistory(path);
	}

	public final boolean deleteFavoriteByPath(String path) {
		return removeHistory(path);
	}

	public final boolean deleteByBookId(String bookId) {
		return execute("delete from " + TABLE_HISTORY + " where BookId=?", new Object[] { bookId });
	}

	public final boolean removeByBookId(String bookId) {
		return deleteByBookId(bookId);
	}

	public final boolean deleteFavoriteByUrl(String url) {
		return execute("delete from " + TABLE_HISTORY + " where BookUrl=?", new Object[] { url });
	}

	/** Deletes the records kept under a key: the url of an online book or the path of a file. */
	public final boolean delete(String key) {
		// One key is tried against both columns, so a book's records go whether it is kept under a
		// url or a path.
		return execute("delete from " + TABLE_HISTORY + " where BookUrl=? or AbsoluteFileName=?",
				new Object[] { key, key });
	}

	/** A book or folder was renamed: its records follow it. */
	public final boolean renamePath(String oldPath, String newPath) {
		// substr counts from 1, hence length + 1. With oldPath "/a/b" (length 4) and newPath "/c":
		// "/a/b/x.txt" starts with "/a/b/" and its rest from position 5 is "/x.txt", giving
		// "/c/x.txt"; "/a/b" itself matches the first test and becomes "/c"; "/a/bc.txt" starts
		// with "/a/bc" and is left alone.
		return execute("update " + TABLE_HISTORY + " set AbsoluteFileName=? || substr(AbsoluteFileName, ?) "
				+ "where AbsoluteFileName=? or substr(AbsoluteFileName, 1, ?)=?",
				new Object[] { newPath, oldPath.length() + 1, oldPath, oldPath.length() + 1, oldPath + "/" })
				&& execute("update " + TABLE_NOTE + " set AbsoluteFileName=? || substr(AbsoluteFileName, ?) "
						+ "where AbsoluteFileName=? or substr(AbsoluteFileName, 1, ?)=?",
						new Object[] { newPath, oldPath.length() + 1, oldPath, oldPath.length() + 1, oldPath + "/" });
	}

	/** Sets the mark id of the records of a book. */
	public final boolean update(String bookId, int markId) {
		// Every row of the book, live or disabled, gets the mark id.
		return execute("update " + TABLE_HISTORY + " set MarkId=? where BookId=?", new Object[] { markId, bookId });
	}

	/** The live records, oldest first, or newest first when newestFirst is set. */
	public final Cursor query(boolean newestFirst) {
		// Rows with equal LastReadTime come in no fixed order.
		return select(TABLE_HISTORY, "deleteFlag=0", null, newestFirst ? "LastReadTime desc" : "LastReadTime asc");
	}

	public final Cursor queryHistory(boolean newestFirst) {
		return query(newestFirst);
	}

	/** Every reading record, the disabled ones too, for backing up. */
	public final Cursor queryFavorites() {
		return select(TABLE_HISTORY, null, null, "LastReadTime desc");
	}

	/**
	 * The live records of the books named by a list of quoted book ids ("'1','2'"), all live records
	 * when the list is null.
	 */
	public final Cursor queryFavorites(String quotedBookIds) {
		if (quotedBookIds == null) {
			return query(true);
		}
		// Example: "'1', '2'" splits into "'1'" and " '2'", which become "1" and "2", giving
		// "BookId in (?,?)" bound to those two values.
		String[] ids = quotedBookIds.split(",");
		StringBuilder where = new StringBuilder("deleteFlag=0 and BookId in (");
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ids[i].trim().replace("'", "");
			where.append(i == 0 ? "?" : ",?");
		}
		where.append(')');
		return select(TABLE_HISTORY, where.toString(), ids, "LastReadTime desc");
	}

	/**
	 * The paths of the books read outside the shelf's folder, each once, newest first: the books the shelf's root
	 * shows besides those its folder lists.
	 */
	public final Cursor queryBooks() {
		// A path under the app storage folder matches the like pattern and is left out; a path
		// read three times appears once, placed by its newest time. Returns null while the store
		// is closed.
		return db == null ? null : db.rawQuery("select AbsoluteFileName from " + TABLE_HISTORY
				+ " where deleteFlag=0 and AbsoluteFileName is not null and AbsoluteFileName not like ?"
				+ " group by AbsoluteFileName order by max(LastReadTime) desc",
				new String[] { StoragePaths.getAppStorageDir() + "/%" });
	}

	/** The live records of the given type, or of every type when type is null. */
	public final Cursor queryBooks(String type) {
		if (type == null) {
			return query(true);
		}
		// The type is bound as text.
		return select(TABLE_HISTORY, "deleteFlag=0 and Type=?", new String[] { type }, "LastReadTime desc");
	}

	public final Cursor queryByPath(String path) {
		return select(TABLE_HISTORY, "deleteFlag=0 and AbsoluteFileName=?", new String[] { path }, "LastReadTime desc");
	}

	public final Cursor queryHistoryByPath(String path) {
		return queryByPath(path);
	}

	public final Cursor queryByBookId(String bookId) {
		return select(TABLE_HISTORY, "deleteFlag=0 and BookId=?", new String[] { bookId }, "LastReadTime desc");
	}

	/** The live records of a book id with the given type (2 NDB magazine, 3 online magazine, ...). */
	public final Cursor query(String bookId, int type) {
		return select(TABLE_HISTORY, "deleteFlag=0 and BookId=? and Type=?",
				new String[] { bookId, String.valueOf(type) }, "LastReadTime desc");
	}

	/** The live record of one chapter of a book, found by book id or by path. */
	public final Cursor queryChapter(String bookIdOrPath, int chapterIndex) {
		// One value is tried both as a book id and as a path.
		return select(TABLE_HISTORY, "deleteFlag=0 and (BookId=? or AbsoluteFileName=?) and ChapterIndex=?",
				new String[] { bookIdOrPath, bookIdOrPath, String.valueOf(chapterIndex) }, "LastReadTime desc");
	}

	/** The live record of one entry (chapter) of a file or archive. */
	public final Cursor queryHistory(String path, String chapterName) {
		return select(TABLE_HISTORY, "deleteFlag=0 and AbsoluteFileName=? and ChapterName=?",
				new String[] { path, chapterName }, "LastReadTime desc");
	}

	public final Cursor queryChapterHistory(String path, String chapterName) {
		return queryHistory(path, chapterName);
	}

	public final Cursor queryEntry(String path, String chapterName) {
		return queryHistory(path, chapterName);
	}

	public final Cursor findRecord(String path, String chapterName) {
		return queryHistory(path, chapterName);
	}

	public final FavoriteItem findByPath(String path) {
		// The newest live row of the path, or null; getHistory, getItem and queryItem forward
		// here.
		return first(queryByPath(path));
	}

	public final FavoriteItem getHistory(String path) {
		return findByPath(path);
	}

	public final FavoriteItem getItem(String path) {
		return findByPath(path);
	}

	public final FavoriteItem queryItem(String path) {
		return findByPath(path);
	}

	public final FavoriteItem findByBookId(String bookId) {
		return first(queryByBookId(bookId));
	}

	/** Whether the file has no live record. */
	public final boolean isMissing(String path) {
		return findByPath(path) == null;
	}

	public final int getPageIndex(String path) {
		FavoriteItem item = findByPath(path);
		// 0 when the file has no live record.
		return item == null ? 0 : item.getPageIndex();
	}

	public final boolean hasBookId(String bookId) {
		return findByBookId(bookId) != null;
	}

	/** Keeps a record for a book id alone. */
	public final boolean addBookId(String bookId) {
		// The row has only a book id and a time; its path is null, so the by-path lookups never
		// find it and FavoriteController.openItem does not open it.
		FavoriteItem item = new FavoriteItem();
		item.setBookId(bookId);
		item.setTime(System.currentTimeMillis());
		return addHistory(item);
	}

	/** Whether the file was last read as images (view mode 1). */
	public final boolean isImageView(String path) {
		FavoriteItem item = findByPath(path);
		// Only view mode 1 counts; no record gives false.
		return item != null && item.getViewMode() == 1;
	}

	public final int getHistoryCount() {
		Cursor cursor = query(true);
		try {
			// 0 while the store is closed; the count is read before finally closes the cursor.
			return cursor == null ? 0 : cursor.getCount();
		} finally {
			closeCursor(cursor);
		}
	}

	// ---------------------------------------------------------------- notes

	private static ContentValues toValues(BookNoteItem note) {
		ContentValues values = new ContentValues();
		// _id is left out so SQLite assigns it; the path falls back to getFilePath.
		values.put("AbsoluteFileName", note.getPath() != null ? note.getPath() : note.getFilePath());
		values.put("BookName", note.getName());
		values.put("MarkTime", note.getTime());
		values.put("PageIndex", note.getPageIndex());
		values.put("SyncFlag", note.getSyncFlag());
		values.put("CreateTime", note.getCreateTime());
		values.put("SectOffset", note.getSectOffset());
		values.put("Percentum", note.getPercent());
		values.put("ChapterName", note.getChapterName());
		values.put("ChapterIndex", note.getChapterIndex());
		values.put("Type", note.getType());
		values.put("BookId", note.getBookId());
		values.put("MarkPlace", note.getLocation());
		values.put("TimeStr", note.getTimeString());
		values.put("BookUrl", note.getBookUrl());
		values.put("NoteText", note.getNoteText());
		values.put("BeginOffset", note.getBeginOffset());
		values.put("EndOffset", note.getEndOffset());
		values.put("Color", note.getColorIndex());
		values.put("Remark", note.getRemark());
		values.put("LinkType", note.getLinkType());
		values.put("deleteFlag", note.getDelFlag());
		values.put("BookSize", note.getBookSize());
		values.put("AccessLevel", note.getAccessLevel());
		values.put("Md5", note.getMd5());
		values.put("DirtyTime", note.getDirtyTime());
		values.put("Url", note.getUrl());
		values.put("ResourceId", note.getResourceId());
		values.put("ResourceType", note.getResourceType());
		return values;
	}

	public final boolean saveNote(BookNoteItem note) {
		if (db == null || note == null) {
			return false;
		}
		try {
			// -1 from insert, or an exception, is reported as false.
			return db.insert(TABLE_NOTE, null, toValues(note)) != -1;
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return false;
	}

	public final boolean insertHistory(BookNoteItem note) {
		return saveNote(note);
	}

	/** Saves the text of a note that is on the page. */
	public final boolean save(NoteBean note) {
		// The content goes to both Remark and NoteText, and SyncFlag is reset to 0, as deleteNote
		// also does.
		return execute("update " + TABLE_NOTE + " set Remark=?, NoteText=?, Color=?, BeginOffset=?, EndOffset=?, SyncFlag=0 where _id=?",
				new Object[] { note.getContent(), note.getContent(), note.getColorIndex(), note.getStart(), note.getEnd(), note.getId() });
	}

	/** Flags a note deleted; the flag goes to the cloud at the next backup. */
	public final boolean deleteNote(int id) {
		// The row stays: queryHistory() still returns it for backing up, while queryNotes skips
		// it.
		return execute("update " + TABLE_NOTE + " set deleteFlag=1, SyncFlag=0 where _id=?", new Object[] { id });
	}

	public final boolean deleteHistory(String bookId, String path, int position, long beginOffset) {
		// A hard delete; a note matches by its book id or its path, together with SectOffset and
		// BeginOffset.
		return execute("delete from " + TABLE_NOTE + " where (BookId=? or AbsoluteFileName=?) and SectOffset=? and BeginOffset=?",
				new Object[] { bookId, path, position, beginOffset });
	}

	/** Every note, the deleted ones too, for backing up. */
	public final Cursor queryHistory() {
		// Despite its name, this reads the note table, ordered by _id.
		return select(TABLE_NOTE, null, null, "_id asc");
	}

	/** The note with this id. */
	public final Cursor queryNote(String id) {
		// The id is bound as text.
		return select(TABLE_NOTE, "_id=?", new String[] { id }, null);
	}

	/**
	 * The live notes of one chapter of a book, as the text reader asks for them (its file path, book
	 * id, original url): the book is found by its id, or by its path when it has none; the chapter by
	 * its title, or by its index when it has none.
	 */
	public final Cursor queryNotes(String path, String bookId, String url, int chapterIndex, String chapterTitle) {
		ArrayList<String> args = new ArrayList<String>();
		StringBuilder where = new StringBuilder("deleteFlag=0");
		// Example: with no book id, path p, no chapter title and index 3, the filter is
		// "deleteFlag=0 and AbsoluteFileName=? and ChapterIndex=?" bound to p and "3".
		if (!TextUtils.isEmpty(bookId)) {
			where.append(" and BookId=?");
			args.add(bookId);
		} else {
			where.append(" and AbsoluteFileName=?");
			args.add(path);
		}
		if (!TextUtils.isEmpty(chapterTitle)) {
			where.append(" and ChapterName=?");
			args.add(chapterTitle);
		} else {
			where.append(" and ChapterIndex=?");
			args.add(String.valueOf(chapterIndex));
		}
		// Ordered by BeginOffset, so the notes come in the order they start within the chapter.
		return select(TABLE_NOTE, where.toString(), args.toArray(new String[args.size()]), "BeginOffset asc");
	}
}
