/*
 * Gives subclasses one way to get a database, whether it comes from an open helper or a file path;
 * exactly one of the two is set per instance. A database opened by path runs onCreate or onUpgrade
 * itself, inside a transaction.
 */
package app.analytics;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * 分析数据库的基类：数据库由 SQLiteOpenHelper 打开，或按绝对路径打开。
 * <p>
 * A database opened by path has no helper, so its version is checked here: version 0 means a new
 * file (onCreate), any other version than 1 is upgraded (onUpgrade).
 */
public abstract class DatabaseBase {

	private static final int VERSION = 1;

	private final SQLiteOpenHelper openHelper;

	private final String dbPath;

	protected DatabaseBase(SQLiteOpenHelper openHelper) {
		this.openHelper = openHelper;
		this.dbPath = null;
	}

	protected DatabaseBase(String dbPath) {
		this.openHelper = null;
		this.dbPath = dbPath;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db);

	public final SQLiteDatabase getWritableDatabase() {
		if (openHelper != null) {
			return openHelper.getWritableDatabase();
		}
		return openByPath();
	}

	public final SQLiteDatabase getReadableDatabase() {
		if (openHelper != null) {
			return openHelper.getReadableDatabase();
		}
		return openByPath();
	}

	/**
	 * Synchronized so two callers of this instance cannot both see version 0 and create the schema
	 * twice.
	 */
	private synchronized SQLiteDatabase openByPath() {
		File parent = new File(dbPath).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		int version = db.getVersion();
		if (version != VERSION) {
			// The schema work and the version bump commit together, so if onCreate throws, the
			// version stays 0 and the next open tries again. A file at version 2 would run
			// onUpgrade and then be set to 1.
			db.beginTransaction();
			try {
				if (version == 0) {
					onCreate(db);
				} else {
					onUpgrade(db);
				}
				db.setVersion(VERSION);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return db;
	}
}
