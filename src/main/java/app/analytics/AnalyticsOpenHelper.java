/*
 * SQLiteOpenHelper for the analytics store at schema version 1. It picks one of two database file
 * names by isSDK, so the two variants keep separate files. Its statements match those in
 * AnalyticsDatabase, and since onUpgrade drops and recreates every table, stored data does not
 * survive a version change.
 */
package app.analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 辅助类，用于创建新的分析数据库
 */
public final class AnalyticsOpenHelper extends SQLiteOpenHelper {

	/**
	 * 构造AnalyticsOpenHelper实例
	 * 
	 * @param context
	 *            绑定上下文
	 */
	AnalyticsOpenHelper(Context context, boolean isSDK) {
		// 调用超类构造
		super(context, isSDK ? "91analytics_SDK_0515.db" : "91analytics_0515.db", null, 1);
	}

	@Override
	public final void onCreate(final SQLiteDatabase db) {
		// 创建错误表
		db.execSQL("CREATE TABLE tab_error (_id INTEGER PRIMARY KEY AUTOINCREMENT, log TEXT NOT NULL, millis INTEGER, versionname TEXT)");
		// 创建事件表
		db.execSQL("CREATE TABLE tab_event (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, label TEXT, millis INTEGER, frequency INTEGER NOT NULL, daymillis INTEGER, session INTEGER NOT NULL, netmode INTEGER NOT NULL)");
		db.execSQL("Create Index tab_event_idx ON tab_event(id)");
		// 创建会话表
		db.execSQL("CREATE TABLE tab_session (_id INTEGER PRIMARY KEY AUTOINCREMENT, session INTEGER NOT NULL, begintime INTEGER NOT NULL, endtime INTEGER NOT NULL, millis INTEGER NOT NULL)");
		db.execSQL("Create Index tab_session_idx ON tab_session(session)");

	}

	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// 删除现有表
		db.execSQL("DROP TABLE IF EXISTS tab_error");
		// Dropping each table also removes its index, so onCreate can recreate tab_event_idx and
		// tab_session_idx without a name clash.
		db.execSQL("DROP TABLE IF EXISTS tab_event");
		db.execSQL("DROP TABLE IF EXISTS tab_session");
		// 创建新的表
		onCreate(db);
	}
}
