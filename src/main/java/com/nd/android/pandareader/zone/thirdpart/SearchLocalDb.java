/*
 * Wraps the search_local_info SQLite database and reads it ten rows per page, optionally filtered
 * by a substring of content. The constructor only creates the table and closes again, so
 * queryLocalPage needs openDatabase first and closeDatabase after. All methods are synchronized on
 * the instance.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * 搜索本地匹配数据库<br>
 * 用于本地搜索关键词匹配等操作
 * 
 */
public final class SearchLocalDb {
	/**
	 * 打开数据库<br>
	 */
	public synchronized void openDatabase() {
		try {
			// The database file is named after the table.
			database = ApplicationInit.appContext.openOrCreateDatabase(tableName,
					Context.MODE_PRIVATE, null);
		} catch ( Exception ign ) {
			LogUtils.error(ign);
		}
	}

	/**
	 * 关闭数据库<br>
	 */
	public synchronized void closeDatabase() {
		if ( null != database ) {
			if ( database.isOpen() ) {
				try {
					database.close();
				} catch ( Exception ign ) {
					LogUtils.verbose(ign);
				}

				database = null;
			}
		}
	}

	/**
	 * 查询本地匹配记录
	 * 
	 * @param searchKey
	 *            搜索条件，如果为null，则返回全部搜索历史记录，否则，模糊查询
	 * @return 返回符合条件的搜索历史条目
	 */
	public synchronized String[] queryLocalPage(String searchKey, int page) {
		Cursor cursor = null;
		// Starts empty, so a query that throws before the cursor is read returns an empty array,
		// not null.
		String[] items = new String[0];
		try {
			boolean isEmpty = TextUtils.isEmpty(searchKey);
			// The clause is LIMIT offset, count: page 2 reads rows 20 to 29 (offset 20, count 10).
			// With a key, LIKE uses backslash as its escape character.
			String stmt = "select t.content from search_local_info t $0 limit ?, ?".replace("$0",
					isEmpty ? "" : "where t.content like ? escape '\\'");
			// The key goes through ReaderUtils.escapeSpecialChars before it is wrapped in %
			// wildcards; it is bound only when the key is not empty.
			String fndkey = ReaderUtils.escapeSpecialChars(searchKey);
			cursor = database
					.rawQuery(
							stmt,
							isEmpty ? new String[] {
									Integer.toString(page * 10), Integer.toString(10) }
									: new String[] { "%" + fndkey + "%",
											Integer.toString(page * 10), Integer.toString(10) });

			if ( null != cursor ) {
				// Sized from the cursor count, which is at most 10.
				items = new String[cursor.getCount()];
				cursor.moveToFirst();
				int idx = 0;
				while ( !cursor.isAfterLast() ) {
					String item = cursor.getString(0);
					items[idx] = item;
					cursor.moveToNext();
					idx++;
				}
			}
		} catch ( Exception ign ) {
			LogUtils.error(ign);
		} finally {
			closeCursor(cursor);
		}

		return items;
	}

	/**
	 * 初始化私有数据<br>
	 */
	public SearchLocalDb() {
		// 打开或创建数据库张表（如果不存在）
		openDatabase();
		// Creates the table if it is absent; the finally block closes the handle, so a new helper
		// starts closed.
		StringBuffer dynaSql = new StringBuffer();
		dynaSql.append("create table if not exists search_local_info(id integer primary key,content varchar,version integer,date long);");
		LogUtils.info(dynaSql);
		try {
			database.execSQL(dynaSql.toString());
		} catch ( Exception ign ) {
			LogUtils.error(ign);
		} finally {
			closeDatabase();
		}
	}

	/**
	 * 关闭Cursor<br>
	 * 
	 * @param cursor
	 *            需要关闭的Cursor
	 */
	private synchronized void closeCursor(Cursor cursor) {
		if ( null != cursor && !cursor.isClosed() ) {
			try {
				cursor.close();
			} catch ( Exception ign ) {
				LogUtils.verbose(ign);
			}
		}
	}

	/**
	 * Null while closed; set by openDatabase and cleared by closeDatabase.
	 */
	private SQLiteDatabase database = null;
	private final String tableName = "search_local_info";
	private final String idColumn = "id";
	private final String contentColumn = "content";
	private final String typeColumn = "type";
	private final String versionColumn = "version";
	private final String dateColumn = "date";
}
