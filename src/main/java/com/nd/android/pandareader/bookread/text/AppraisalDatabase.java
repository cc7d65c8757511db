/*
 * Keeps appraisal records for local book files in a private SQLite database, one row per file
 * path. open must succeed before save or findInfo do anything: while database is null they return
 * false and null. save replaces any row for the path by deleting it before inserting, then marks
 * the reading history as changed. findInfo looks a record up by path and file size, and close
 * releases the connection.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.pandareader.common.db.SqlUtils;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.LogUtils;

public final class AppraisalDatabase {

	private static final String DB_NAME = "AppraisedDB";
	
	public static final String TABLE_NAME = "AppraisedInfo";

	/**
	 * Null until open succeeds; save and findInfo check it instead of opening the database
	 * themselves.
	 */
	public SQLiteDatabase database = null; //打开的数据库
	
	Context context;


	public AppraisalDatabase(Context c) {
		context = c;
	}

	public final boolean open() {
		boolean ret = false;

		try {
			database = context.openOrCreateDatabase(DB_NAME,
					Context.MODE_PRIVATE, null);
			
			// IF NOT EXISTS lets every open reuse the existing table and its rows; any failure in
			// opening or creating is logged and reported as false.
			database.execSQL("" +
					"CREATE TABLE IF NOT EXISTS AppraisedInfo " +
					"(" + 
						"AbsoluteFileName VARCHAR, " + 
						"Size long, " + 
						"BookId VARCHAR, " + 
						"BookName VARCHAR, " + 
						"ResType int, " + 
						"AppraiseTime long" + 
			");");

			ret = true;
		} catch (Exception e) {
			LogUtils.error(e);
		}

		return ret;
	}

	public final boolean save(AppraisalInfo info) {
		boolean ret = false;

		if (database != null) {
			try {
				// Deleting first keeps a single row per path, as long as rows are written only
				// here. The path is escaped and trimmed the same way here, in the insert and in
				// findInfo, so the stored and searched values match.
				database.execSQL("Delete From AppraisedInfo Where AbsoluteFileName = '" + SqlUtils.escape(info.filePath).trim() + "';");
				database.execSQL("insert into AppraisedInfo(AbsoluteFileName, Size, BookId, BookName, ResType, AppraiseTime) "
								+ " values('" + SqlUtils.escape(info.filePath).trim() + "', " 
								+ info.size + ", '" 
								+ SqlUtils.escape(info.bookId).trim() + "', '"
								+ SqlUtils.escape(info.bookName).trim() + "', " 
								+ info.resType + ", "
								+ info.appraiseTime + ");");
			} catch (Exception e) {

				LogUtils.error(e);
				return ret;
			}
			
			// Reached only when both statements succeed; a failure returns false before the
			// history is marked.
			ReaderUtils.markHistoryChanged(context);
			
			ret = true;
		}

		return ret;
	}
	
	private static void closeCursor(Cursor cursor) {

		if (cursor != null && !cursor.isClosed()) {
			try {
				cursor.close();
			} catch (Exception e) {
				LogUtils.verbose(e);
			}
		}
	}

	public final AppraisalInfo findInfo(String absoluteFileName, long size) {
		
		AppraisalInfo info = null;
		
		if (database != null) {
			Cursor cursor = null;
			try {
				StringBuffer sql = new StringBuffer();
				// Both path and size must match, so a file whose size has changed since it was
				// saved yields null.
				sql.append(" Select * From ").append(TABLE_NAME)
					.append(" Where AbsoluteFileName = '").append(SqlUtils.escape(absoluteFileName).trim()).append("'")
					.append(" And Size = ").append(size);

				cursor = database.rawQuery(sql.toString(), null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					// Only the first matching row is read, and its columns are read by position in
					// the CREATE TABLE order from open: path, size, book id, book name, resource
					// type, time. Reordering either side breaks this mapping.
					info = new AppraisalInfo(cursor.getString(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getLong(5));
				}
				

			} catch (Exception e) {
			} finally	{
				// Any query error leaves info null; the cursor is closed on every path through the
				// method.
				closeCursor(cursor);
			}
		}
		
		return info;
	}


	public final void close() {
		if (database != null && database.isOpen()) {
			try {
				database.close();
			} catch (Exception e) {
				LogUtils.error(e);
			}
		}
	}
}
