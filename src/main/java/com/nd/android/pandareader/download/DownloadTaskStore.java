/*
 * Every call opens the database, creates the table if needed, runs one statement and closes it
 * again, so there is no connection to share or release. Writes go through write, which logs and
 * swallows failures and raises needsRefresh only on success. Reads go through query, which turns
 * rows into DownloadData by the column order of the CREATE TABLE. A row is keyed by type and id,
 * so saving a task again replaces it.
 */
package com.nd.android.pandareader.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The download tasks, kept in table "downloadtask" of the private "download" database: per type
 * and id, the file, url, size in bytes (0 while unknown) and state (0 running, 1 paused, 2 done,
 * 3 waiting, 4 starting, 5 failed), when it was added, its mime type, token, title and mode, and
 * whether it was deleted. The service keeps a task's state under getState, the screens under
 * getPriority.
 */
public final class DownloadTaskStore {

	private static final String DATABASE = "download";

	private static final String TABLE = "downloadtask";

	/** Set by every change, so the download list knows to read the tasks again. */
	private static boolean needsRefresh = false;

	private static SQLiteDatabase open(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase(DATABASE, Context.MODE_PRIVATE, null);
		// This column order fixes the indexes query reads them by; size and state are kept as
		// text.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (type INTEGER, id TEXT, path TEXT, url TEXT, "
				+ "size TEXT, state TEXT, time TEXT, mime TEXT, token TEXT, title TEXT, mode INTEGER, "
				+ "deleted TEXT, PRIMARY KEY (type, id))");
		return db;
	}

	private static void write(Context context, String sql, Object[] args) {
		SQLiteDatabase db = null;
		try {
			db = open(context);
			db.execSQL(sql, args);
			// Set only after the statement ran, so a failed write does not make the list reload.
			needsRefresh = true;
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public static void insertTask(Context context, int type, String id, String path, String url, String size,
			String state, String time, String mime, String token, String title, int mode) {
		// Replacing a row sets every column anew and sets deleted back to '0'.
		write(context, "INSERT OR REPLACE INTO " + TABLE
				+ " (type, id, path, url, size, state, time, mime, token, title, mode, deleted)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, '0')",
				new Object[] { type, id, path, url, size, state, time, mime, token, title, mode });
	}

	private static void save(Context context, DownloadData data, int state) {
		// The columns come from these getters: getRetryCount is the type, getChecksum the id,
		// getFileName the size and getSpeedLimit the mode. Time is now, so each save moves the
		// task to the end of the "time asc" order.
		insertTask(context, data.getRetryCount(), data.getChecksum(), data.getSavePath(), data.getUrl(),
				data.getFileName(), String.valueOf(state), String.valueOf(System.currentTimeMillis()),
				data.getMimeType(), data.getAuthToken(), data.getTitle(), data.getSpeedLimit());
	}

	/** Keeps the task as the service has it now. */
	public static void saveDownload(Context context, DownloadData data) {
		save(context, data, data.getState());
	}

	/** Keeps the task as a screen has it now. */
	public static void update(Context context, DownloadData data) {
		save(context, data, data.getPriority());
	}

	public static void updateTask(Context context, DownloadData data) {
		save(context, data, data.getPriority());
	}

	public static void deleteTask(Context context, int type, String id, String path) {
		write(context, "DELETE FROM " + TABLE + " WHERE type=? AND id=?", new Object[] { type, id });
	}

	public static void updateState(Context context, int type, String id, String state) {
		write(context, "UPDATE " + TABLE + " SET state=? WHERE type=? AND id=?", new Object[] { state, type, id });
	}

	public static void markDeleted(Context context, int type, String id, String deleted) {
		write(context, "UPDATE " + TABLE + " SET deleted=? WHERE type=? AND id=?", new Object[] { deleted, type, id });
	}

	public static boolean needsRefresh() {
		return needsRefresh;
	}

	public static void setNeedsRefresh(boolean refresh) {
		needsRefresh = refresh;
	}

	private static ArrayList<DownloadData> query(Context context, String where, String[] args) {
		ArrayList<DownloadData> tasks = new ArrayList<DownloadData>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = open(context);
			c = db.query(TABLE, null, where, args, null, null, "time asc");
			while (c.moveToNext()) {
				DownloadData data = new DownloadData();
				data.setRetryCount(c.getInt(0));
				data.setChecksum(c.getString(1));
				data.setSavePath(c.getString(2));
				data.setUrl(c.getString(3));
				// The size rides in the file name field, as DownloadByteProgressListener writes
				// it; text that is not a number becomes "0".
				data.setFileName(String.valueOf(parse(c.getString(4))));
				// The one state column feeds both fields; column 6, the time, serves only for
				// ordering.
				data.setPriority(parse(c.getString(5)));
				data.setState(parse(c.getString(5)));
				data.setMimeType(c.getString(7));
				data.setAuthToken(c.getString(8));
				data.setTitle(c.getString(9));
				data.setSpeedLimit(c.getInt(10));
				tasks.add(data);
			}
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return tasks;
	}

	private static int parse(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			// null, empty or non-numeric text, e.g. "abc", gives 0, which query then reads as
			// state 0 or size 0.
			return 0;
		}
	}

	/** The tasks not deleted, oldest first. */
	public static ArrayList loadDownloads(Context context) {
		// deleted<>'1' alone would drop rows where deleted is NULL, since SQL compares NULL to
		// nothing; IS NULL keeps them.
		return query(context, "deleted IS NULL OR deleted<>'1'", null);
	}

	/** The tasks not deleted and not done, oldest first: the downloads the shelf shows. */
	public static ArrayList getDownloads(Context context) {
		return query(context, "(deleted IS NULL OR deleted<>'1') AND state<>'2'", null);
	}

	/** Whether a task runs, starts or waits. */
	public static boolean hasActiveDownloads() {
		return !query(ApplicationInit.appContext, "(deleted IS NULL OR deleted<>'1') AND state IN ('0', '3', '4')", null).isEmpty();
	}

	/** Whether a task runs or starts. */
	public static boolean hasRunningTask() {
		return !query(ApplicationInit.appContext, "(deleted IS NULL OR deleted<>'1') AND state IN ('0', '4')", null).isEmpty();
	}

	/** The files of the finished tasks of a type. */
	public static ArrayList queryItems(int type, Context context) {
		ArrayList files = new ArrayList();
		// Rows without a path are left out, so the list can be shorter than the number of finished
		// tasks.
		for (DownloadData data : query(context, "type=? AND state='2'", new String[] { String.valueOf(type) })) {
			if (data.getSavePath() != null) {
				files.add(new File(data.getSavePath()));
			}
		}
		return files;
	}

	/** Clears the list of finished tasks of a type; their files stay. */
	public static void setCategory(Context context, int type) {
		// Rows marked deleted match too, so their finished tasks go as well.
		write(context, "DELETE FROM " + TABLE + " WHERE type=? AND state='2'", new Object[] { type });
	}

	/**
	 * The state of the stored task of a type and id (0 running, 1 paused, 2 finished, 3 waiting),
	 * -1 when there is none.
	 */
	public static int checkDownload(Context context, int type, String id, String savePath) {
		ArrayList<DownloadData> tasks = query(context, "type=? AND id=? AND (deleted IS NULL OR deleted<>'1')",
				new String[] { String.valueOf(type), id });
		// The value comes from the state column through getPriority; the primary key allows at
		// most one row.
		return tasks.isEmpty() ? -1 : tasks.get(0).getPriority();
	}

	/** The file of a task, or null. */
	public static String findFilePath(Context context, int type, String id) {
		// Unlike the other lookups, this one also finds tasks marked deleted.
		ArrayList<DownloadData> tasks = query(context, "type=? AND id=?", new String[] { String.valueOf(type), id });
		return tasks.isEmpty() ? null : tasks.get(0).getSavePath();
	}
}
