package com.nd.android.pandareader.bookread.ndb.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The download database: table download keeps, for each item of a type, its name and download
 * state.
 */
public final class DownloadDb {
    static final String DATABASE = "download";

    /** Creates the database and its table when they are missing */
    public static void init(Context context) {
        SQLiteDatabase db = open(context);
        db.close();
    }

    static SQLiteDatabase open(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase(DATABASE, 0, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS download (type INTEGER, id TEXT, name TEXT, state INTEGER,"
                + " PRIMARY KEY (type, id))");
        return db;
    }
}
