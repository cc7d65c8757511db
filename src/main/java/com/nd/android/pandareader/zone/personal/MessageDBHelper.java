/*
 * Stores chat message entries in one SQLite table, sms_items, inside sms_detail.db, turning
 * NdMessageData.Entry objects into rows through getValues and back through createEntry. Each
 * public operation is synchronized on the helper. Each one opens the writable database itself,
 * does its insert, delete or query, and closes the database in a finally block, so no connection
 * is held between calls. Errors are logged through LogUtils and swallowed: queries return null and
 * writes do nothing. Rows are picked for deletion by sender, receiver, content, send time and
 * flag, not by _id.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.netprotocol.NdMessageData;

import java.util.ArrayList;

public class MessageDBHelper extends SQLiteOpenHelper{
	private static final String DB_NAME = "sms_detail.db";
	private static final int VERSION = 1;

	private static final String TABLE_SMS_ITEMS = "sms_items";// 短信内容
	private static final String SQL_CREAT_TABLE = "create table if not exists "
			+ TABLE_SMS_ITEMS
			+ " (_id integer primary key autoincrement, "	// ID
			+ "auto_id text, "								// 生成消息的id
			+ "send_id text, "								// 发送者id
			+ "send_nick_name text, "						// 发送者昵称
			+ "send_head_img text, "						// 发送者头像路径
			+ "rec_id text, "								// 接收者id
			+ "rec_nick_name text, "						// 接收者昵称
			+ "rec_head_img text, "							// 接收者头像路径
			+ "content text, "								// 消息内容
			+ "status text, "								// 消息状态
			+ "send_time long, "							// 发送时间
			+ "no_read_count integer, "						// 未读数目
			+ "short_send_time text, "						// 短时间
			+ "flag integer)";								// 消息类型标志
	/**
	 * Projection used by both queries. Its order must match the COLUMN_* indexes, because
	 * createEntry reads cursor columns by position.
	 */
	private static final String[] COLUMNS = {
			        "_id",
					"auto_id",
					"send_id",
					"send_nick_name",
					"send_head_img",
					"rec_id",
					"rec_nick_name",
					"rec_head_img",
					"content",
					"status",
					"send_time",
					"no_read_count",
					"short_send_time",
					"flag"
	};
	/**
	 * Indexes into COLUMNS. They serve as column names when writing and as cursor positions when
	 * reading, so a value written under one index is read back from that same index.
	 */
	private static final int COLUMN_ID = 0;
	private static final int COLUMN_AUTO_ID = 1;
	private static final int COLUMN_SEND_ID = 2;
	private static final int COLUMN_SEND_NICK_NAME = 3;
	private static final int COLUMN_SEND_HEAD_IMG = 4;
	private static final int COLUMN_REC_ID = 5;
	private static final int COLUMN_REC_NICK_NAME = 6;
	private static final int COLUMN_REC_HEAD_IMG = 7;
	private static final int COLUMN_CONTENT = 8;
	private static final int COLUMN_STATUS = 9;
	private static final int COLUMN_NO_READ_COUNT = 10;
	private static final int COLUMN_SEND_TIME = 11;
	private static final int COLUMN_SHORT_SEND_TIME = 12;
	private static final int COLUMN_FLAG = 13;

	public MessageDBHelper() {
		// Takes the application-wide context, so the helper can be built without passing a
		// Context. No CursorFactory is given, so the default cursor is used.
		super(ApplicationInit.appContext, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(SQL_CREAT_TABLE);
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table is created here only when the stored version is zero or lower; any other
		// version change leaves the schema as it is.
		if (oldVersion <= 0) {
			try {
				db.execSQL(SQL_CREAT_TABLE);
			} catch (Exception e) {
				LogUtils.error(e);
			}
		}
	}

	/**
	 * Cursor close that accepts null, for use in finally blocks; an exception from close is logged
	 * at verbose level and dropped.
	 */
	public void close(Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception ex) {
				LogUtils.verbose(ex);
			}
		}
	}

	public void close(SQLiteDatabase db) {
		// Skips a database that is null or already closed. Closing releases the helper's database,
		// so the next getWritableDatabase call opens it again.
		if (db != null && db.isOpen()) {
			try {
				db.close();
			} catch (Exception ex) {
				LogUtils.verbose(ex);
			}
		}
	}
	
	/**
	 * Returns null for a null entry; otherwise fills every column except _id, which SQLite assigns
	 * on insert.
	 */
	private ContentValues getValues(NdMessageData.Entry entry) {
		ContentValues cv = null;
		if (entry != null) {
			cv = new ContentValues();
			cv.put(COLUMNS[COLUMN_AUTO_ID], entry.autoId);
			cv.put(COLUMNS[COLUMN_SEND_ID], entry.sendId);
			cv.put(COLUMNS[COLUMN_SEND_NICK_NAME], entry.sendNickName);
			cv.put(COLUMNS[COLUMN_SEND_HEAD_IMG], entry.sendHeadImg);
			cv.put(COLUMNS[COLUMN_REC_ID], entry.recId);
			cv.put(COLUMNS[COLUMN_REC_NICK_NAME], entry.recNickName);
			cv.put(COLUMNS[COLUMN_REC_HEAD_IMG], entry.recHeadImg);
			cv.put(COLUMNS[COLUMN_CONTENT], entry.content);
			cv.put(COLUMNS[COLUMN_STATUS], entry.status);
			cv.put(COLUMNS[COLUMN_SEND_TIME], entry.sendTime);
			cv.put(COLUMNS[COLUMN_NO_READ_COUNT], entry.noReadCount);
			cv.put(COLUMNS[COLUMN_SHORT_SEND_TIME], entry.shortSendTime);
			cv.put(COLUMNS[COLUMN_FLAG], entry.flag);
		}
		return cv;
	}
	
	/**
	 * Reads the cursor's current row by position. The cursor must come from a query that used
	 * COLUMNS as its projection and must sit on a row. _id is not copied into the entry.
	 */
	private NdMessageData.Entry createEntry(Cursor cursor){
		NdMessageData.Entry entry = null;
		if (cursor != null && !cursor.isClosed()) {
			entry = new NdMessageData.Entry();
			entry.autoId = cursor.getString(COLUMN_AUTO_ID);
			entry.sendId = cursor.getString(COLUMN_SEND_ID);
			entry.sendNickName = cursor.getString(COLUMN_SEND_NICK_NAME);
			entry.sendHeadImg = cursor.getString(COLUMN_SEND_HEAD_IMG);
			entry.recId= cursor.getString(COLUMN_REC_ID);
			entry.recNickName = cursor.getString(COLUMN_REC_NICK_NAME);
			entry.recHeadImg = cursor.getString(COLUMN_REC_HEAD_IMG);
			entry.content = cursor.getString(COLUMN_CONTENT);
			entry.status = cursor.getInt(COLUMN_STATUS);
			entry.sendTime = cursor.getLong(COLUMN_SEND_TIME);
			entry.noReadCount = cursor.getInt(COLUMN_NO_READ_COUNT);
			entry.shortSendTime = cursor.getString(COLUMN_SHORT_SEND_TIME);
			entry.flag = cursor.getInt(COLUMN_FLAG);
		}
		return entry;
	}

	/**
	 * Opens and closes its own database around the two-argument addMessage; a null entry does
	 * nothing.
	 */
	public synchronized void addMessage(NdMessageData.Entry entry) {
		if (entry != null) {
			SQLiteDatabase db = null;
			try {
				db = getWritableDatabase();
				addMessage(db, entry);
			} catch (Exception e) {
				LogUtils.error(e);
			} finally{
				close(db);
			}
		}
	}
	
	/**
	 * 更新发送时的数据
	 * @param oldEntry 旧的数据，为null时不做任何处理
	 * @param entry 新的数据，先删除与其相同的记录再加入
	 */
	public synchronized void updateSendMessage(NdMessageData.Entry oldEntry, NdMessageData.Entry entry) {
		// Both arguments must be non-null, otherwise nothing is deleted or inserted.
		if (oldEntry != null && entry != null) {
			SQLiteDatabase db = null;
			try {
				db = getWritableDatabase();
				if (oldEntry != null) {
					String whereStr = COLUMNS[COLUMN_SEND_ID]
							+ "=? and "
							+ COLUMNS[COLUMN_REC_ID]
							+ "=? and "
							+ COLUMNS[COLUMN_CONTENT]
							+ "=? and "
							+ COLUMNS[COLUMN_SEND_TIME]
							+ "=? and "
							+ COLUMNS[COLUMN_FLAG] + "=?";
					// The match values come from the new entry. Rows equal to it in these five
					// fields are removed before it is inserted, so one such row remains if the
					// insert succeeds.
					String[] where = new String[] { entry.sendId, entry.recId,
							entry.content, Long.toString(entry.sendTime),
							Integer.toString(entry.flag) };
					db.delete(TABLE_SMS_ITEMS, whereStr, where);
				}
				
				addMessage(db, entry);
			} catch (Exception e) {
				LogUtils.error(e);
			} finally{
				close(db);
			}
		}
	}
	
	/**
	 * 将数据加入到数据库中
	 */
	public synchronized void addMessage(SQLiteDatabase db, NdMessageData.Entry entry) {
		// Works on a database the caller owns and never closes it; a closed database or null entry
		// is ignored. The return value of insert is discarded, so a failed insert is not reported.
		if (db != null && db.isOpen() && entry != null) {
			try {
				ContentValues cv = getValues(entry);
				if (cv != null && cv.size() > 0) {
					db.insert(TABLE_SMS_ITEMS, null, cv);
				}
			} catch (Exception e) {
				LogUtils.error(e);
			}
		}
	}
	
	/**
	 * 删除对应的信息
	 * 比较sendId、recId
	 * 比较content,就是发送出的内容
	 * 比较sendTime,就是发送出的时间
	 * 比较flag,特定的发送类型
	 */
	public synchronized void deleteMessage(NdMessageData.Entry entry) {
		if (entry != null) {
			SQLiteDatabase db = null;
			try {
				db = getWritableDatabase();
				String select = null;
				String[] where = null;
				// For flags 2 and 3 the autoId must also match, and the flag bound into the query
				// is the literal 2, so a flag 3 entry deletes rows stored with flag 2. Flag 1
				// matches without autoId. Any other flag leaves select null, and nothing is
				// deleted.
				if (entry.flag == 2
						|| entry.flag == 3) {
					select = COLUMNS[COLUMN_AUTO_ID]
							+ "=? and "
							+ COLUMNS[COLUMN_SEND_ID]
							+ "=? and "
							+ COLUMNS[COLUMN_REC_ID]
							+ "=? and "
							+ COLUMNS[COLUMN_CONTENT]
							+ "=? and "
							+ COLUMNS[COLUMN_SEND_TIME]
							+ "=? and "
							+ COLUMNS[COLUMN_FLAG] + "=?";
					where = new String[] { entry.autoId, entry.sendId,
							entry.recId, entry.content,
							Long.toString(entry.sendTime),
							Integer.toString(2) };
				} else if (entry.flag == 1) {
					select = COLUMNS[COLUMN_SEND_ID] + "=? and "
							+ COLUMNS[COLUMN_REC_ID] + "=? and "
							+ COLUMNS[COLUMN_CONTENT] + "=? and "
							+ COLUMNS[COLUMN_SEND_TIME] + "=? and "
							+ COLUMNS[COLUMN_FLAG] + "=?";
					where = new String[] { entry.sendId, entry.recId,
							entry.content, Long.toString(entry.sendTime),
							Integer.toString(1) };
				}
				
				if (select != null) {
					db.delete(TABLE_SMS_ITEMS, select, where);
				}
			} catch (Exception e) {
				LogUtils.error(e);
			} finally{
				close(db);
			}
		}
	}

	/**
	 * 删除发送时间早于指定时间、标志为2的数据
	 */
	public synchronized void deleteMessageFormTime(long time) {
		// Zero or negative times are ignored. For time 1000, rows with flag 2 and a send time
		// below 1000 are removed; rows with other flags are kept.
		if (time > 0) {
			SQLiteDatabase db = null;
			try {
				db = getWritableDatabase();
				String select = String.format("%1$s<? and %2$s=?",
						COLUMNS[COLUMN_SEND_TIME], COLUMNS[COLUMN_FLAG]);
				db.delete(TABLE_SMS_ITEMS, select,
						new String[] { Long.toString(time),
								Integer.toString(2) });
			} catch (Exception e) {
				LogUtils.error(e);
			} finally{
				close(db);
			}
		}
	}

	/**
	 * 获取相关信息
	 */
	public synchronized ArrayList getMessageEntrys(String sendId, String recId, int flag) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		ArrayList entrys = null;
		try {
			// Both ids must be non-empty. If they are not, if no row matches, or if an exception
			// occurs, null is returned rather than an empty list.
			if (!TextUtils.isEmpty(sendId) && !TextUtils.isEmpty(recId)) {
				db = getWritableDatabase();
				if (db != null && db.isOpen()) {
					String selection = String.format("%1$s=? and %2$s=? and %3$s=?",
							COLUMNS[COLUMN_FLAG], COLUMNS[COLUMN_SEND_ID], COLUMNS[COLUMN_REC_ID]);
					// Rows are sorted ascending on the column named by COLUMN_SEND_TIME, which
					// getValues fills from sendTime, so the smallest sendTime comes first.
					cursor = db.query(TABLE_SMS_ITEMS, COLUMNS, selection, new String[] { Integer.toString(flag), sendId, recId },
							null, null, COLUMNS[COLUMN_SEND_TIME]);
					if (cursor != null) {
						int size = cursor.getCount();
						if (size > 0) {
							entrys = new ArrayList(size);
							cursor.moveToFirst();
							while (!cursor.isAfterLast()) {
								NdMessageData.Entry entry = createEntry(cursor);
								if(entry != null){
									entrys.add(entry);
								}
								cursor.moveToNext();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtils.error(e);
		} finally{
			// The cursor is closed before the database it was read from.
			close(cursor);
			close(db);
		}
		return entrys;
	}
	
	/**
	 * 按标志获取信息
	 */
	public synchronized ArrayList getMessageEntrys(int flag) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		ArrayList entrys = null;
		try {
			db = getWritableDatabase();
			if (db != null && db.isOpen()) {
				// Same query as the three-argument version but filtered on flag alone: flag 2
				// binds the single argument "2". Null is returned when no row has that flag.
				String selection = String.format("%1$s=?", COLUMNS[COLUMN_FLAG]);
				cursor = db.query(TABLE_SMS_ITEMS, COLUMNS, selection, new String[] { Integer.toString(flag) },
						null, null, COLUMNS[COLUMN_SEND_TIME]);
				if (cursor != null) {
					int size = cursor.getCount();
					if (size > 0) {
						entrys = new ArrayList(size);
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							NdMessageData.Entry entry = createEntry(cursor);
							if(entry != null){
								entrys.add(entry);
							}
							cursor.moveToNext();
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtils.error(e);
		} finally{
			close(cursor);
			close(db);
		}
		return entrys;
	}
}
