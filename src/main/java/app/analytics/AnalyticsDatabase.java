/*
 * Defines the analytics schema (an error table, an event table indexed on id and a session table
 * indexed on session) on top of DatabaseBase. onCreate runs the CREATE statements, and onUpgrade
 * drops all three tables and rebuilds them, so an upgrade discards every stored row.
 */
package app.analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class AnalyticsDatabase extends DatabaseBase {

	private static final String errorTable = "CREATE TABLE tab_error (_id INTEGER PRIMARY KEY AUTOINCREMENT, log TEXT NOT NULL, millis INTEGER, versionname TEXT)";

	private static final String errorDrop = "DROP TABLE IF EXISTS tab_error";

	private static final String eventTable = "CREATE TABLE tab_event (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, label TEXT, millis INTEGER, frequency INTEGER NOT NULL, daymillis INTEGER, session INTEGER NOT NULL, netmode INTEGER NOT NULL)";

	private static final String eventDrop = "DROP TABLE IF EXISTS tab_event";

	private static final String eventIndex = "Create Index tab_event_idx ON tab_event(id)";

	private static final String sessionTable = "CREATE TABLE tab_session (_id INTEGER PRIMARY KEY AUTOINCREMENT, session INTEGER NOT NULL, begintime INTEGER NOT NULL, endtime INTEGER NOT NULL, millis INTEGER NOT NULL)";

	private static final String sessionDrop = "DROP TABLE IF EXISTS tab_session";

	private static final String sessionIndex = "Create Index tab_session_idx ON tab_session(session)";

	/**
	 * There are two ways to reach DatabaseBase: an AnalyticsOpenHelper whose file is chosen by
	 * isSDK, or a direct file path, which DatabaseProvider uses for external storage.
	 */
	AnalyticsDatabase(Context context, boolean isSDK) {
		super(new AnalyticsOpenHelper(context, isSDK));
	}

	AnalyticsDatabase(String dbPath) {
		super(dbPath);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL(errorTable);
		db.execSQL(eventTable);
		db.execSQL(eventIndex);
		db.execSQL(sessionTable);
		db.execSQL(sessionIndex);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db) {
		// The drops must come first because the CREATE TABLE statements have no IF NOT EXISTS and
		// would fail on existing tables; dropping a table also drops its index.
		db.execSQL(errorDrop);
		db.execSQL(eventDrop);
		db.execSQL(sessionDrop);
		db.execSQL(errorTable);
		db.execSQL(eventTable);
		db.execSQL(eventIndex);
		db.execSQL(sessionTable);
		db.execSQL(sessionIndex);
	}

}
