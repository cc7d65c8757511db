package com.nd.android.pandareader.bookread.ndb.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Looks up the download state of an item in the download database.
 */
public final class DownloadStateHelper {
    /** State of the item of type with this id or name; -1 when it was never downloaded */
    public static int getState(Context context, int type, String id, String name) {
        SQLiteDatabase db = DownloadDb.open(context);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT state FROM download WHERE type = ? AND (id = ? OR name = ?)",
                    new String[] { String.valueOf(type), String.valueOf(id), String.valueOf(name) });
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }
}
