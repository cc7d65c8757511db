/*
 * Wraps the search_history_info SQLite database, whose table holds keywords with the time each was
 * last saved. The constructor creates the table and then closes the connection, so callers must
 * call openDatabase before any query or change and closeDatabase after. Every public method is
 * synchronized on the instance, so a helper shared between tasks runs one operation at a time.
 * Errors are logged rather than thrown.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * 搜索历史数据库<br>
 * 用于搜索关键词的保存等操作
 * 
 */
public final class SearchHistoryDb {
	/**
	 * 打开数据库<br>
	 */
	public synchronized void openDatabase() {
		try {
			// Each call replaces the stored handle; the database file has the same name as the
			// table.
			database = ApplicationInit.appContext.openOrCreateDatabase("search_history_info",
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
				// With the handle null, later operations throw inside their try blocks and return
				// 0 or null until the next open.
				database = null;
			}
		}
	}

	/**
	 * 清除搜索历史
	 * 
	 * @return 返回执行或删除只影响的记录数（参看数据库的返回）
	 */
	public synchronized int clearHistory() {
		int rs = 0;

		try {
			// A null where-clause deletes every row.
			rs = database.delete(tableName, null, null);
		} catch ( Exception ign ) {
			LogUtils.error(ign);
		}

		return rs;
	}

	/**
	 * 保存每一次用户输入的有效搜索
	 * 
	 * @param searchKey
	 *            用户指定的搜索关键词
	 * @return 成功执行的“保存”或“更新”个数
	 */
	public synchronized int saveSearch(String searchKey) {
		int rs = 0;

		if ( !TextUtils.isEmpty(searchKey) ) {
			try {
				ContentValues values = new ContentValues();
				values.put(contentColumn, searchKey);
				values.put(dateColumn, System.currentTimeMillis());
				// An existing keyword has its rows' date updated, which moves it to the front of
				// the newest-first listing. A new keyword is inserted and counts as one change.
				int tt = countByContent(searchKey);
				if ( tt == 0 ) {
					database.insert(tableName, null, values);
					rs = 1;
				} else {
					rs = database.update(tableName, values, contentColumn + "=?",
							new String[] { searchKey });
				}
			} catch ( Exception ign ) {
				LogUtils.error(ign);
			}
		}

		return rs;
	}

	/**
	 * 删除指定的搜索关键词
	 * 
	 * @param searchKey
	 *            查询的关键词条件
	 * @return 被操作的影响的记录条数
	 */
	public synchronized int deleteSearch(String searchKey) {
		int rs = 0;

		if ( !TextUtils.isEmpty(searchKey) ) {
			try {
				// Exact match on content, so only rows whose text equals the key are removed.
				rs = database.delete(tableName, contentColumn + "=?",
						new String[] { searchKey });
			} catch ( Exception ign ) {
				LogUtils.error(ign);
			}
		}

		return rs;
	}

	/**
	 * 查询搜索历史记录<br>
	 * 
	 * @param searchKey
	 *            搜索条件，如果为null，则返回全部搜索历史记录，否则，模糊查询
	 * @return 返回符合条件的搜索历史条目
	 */
	public synchronized String[] queryContents(String searchKey) {
		Cursor cursor = null;
		String[] items = null;

		try {
			// An empty or null key lists all history newest first; otherwise the key is matched as
			// a substring and results are sorted alphabetically.
			if ( TextUtils.isEmpty(searchKey) ) {
				cursor = database.query(tableName, new String[] { contentColumn }, null, null,
						null, null, dateColumn + " desc");
			} else {
				cursor = database.query(tableName, new String[] { contentColumn },
						contentColumn + " like ?", 
						new String[] { "%" + searchKey + "%" },
						null, null, contentColumn + " asc");
			}
			if ( null != cursor ) {
				// The array is sized from the row count, so the loop fills each slot; an empty
				// table gives an empty array.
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
	public SearchHistoryDb() {
		// 打开或创建数据库张表（如果不存在）
		openDatabase();
		// Creates the table if it is absent; the finally block closes the handle, so a new helper
		// starts closed.
		StringBuffer dynaSql = new StringBuffer();
		dynaSql.append("create table if not exists search_history_info(id integer primary key,content varchar,date long);");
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
	 * 查询相同的关键词记录个数
	 * 
	 * @param searchKey
	 *            指定的关键词
	 * @return 相同的关键词记录个数
	 */
	private synchronized int countByContent(String searchKey) {
		Cursor cursor = null;
		int tt = 0;

		try {
			boolean isEmpty = TextUtils.isEmpty(searchKey);
			// An empty key counts every row; otherwise only rows whose content equals the key are
			// counted.
			String dynaSql = "select count(t.id) from search_history_info t $0".replace(
					"$0", isEmpty ? "" : "where t.content=?");
			cursor = database.rawQuery(dynaSql, isEmpty ? null : new String[] { searchKey });
			if ( null != cursor ) {
				cursor.moveToFirst();
				tt = cursor.getInt(0);
			}
		} catch ( Exception ign ) {
			LogUtils.error(ign);
		} finally {
			closeCursor(cursor);
		}

		return tt;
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
	private final String tableName = "search_history_info";
	private final String idColumn = "id";
	private final String contentColumn = "content";
	private final String dateColumn = "date";
}
