/*
 * Runs one query per call against the download database. It closes both the cursor and the
 * database in finally, even when parsing the state fails.
 */
package com.nd.android.pandareader.bookread.ndb.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Looks up the state of a download task (0 running, 1 paused, 2 done, 3 waiting, 4 starting, 5
 * failed, as DownloadTaskStore keeps them).
 */
public final class DownloadStateHelper {
    /** State of the task of type with this id or title; -1 when there is no such task */
    public static int getState(Context context, int type, String id, String name) {
        SQLiteDatabase db = DownloadDb.open(context);
        Cursor cursor = null;
        try {
            // A task matches by id or by title, and rows whose deleted column is '1' are skipped.
            // When several rows match, only the first is read.
            cursor = db.rawQuery("SELECT state FROM downloadtask WHERE type = ? AND (id = ? OR title = ?)"
                    + " AND (deleted IS NULL OR deleted <> '1')",
                    new String[] { String.valueOf(type), String.valueOf(id), String.valueOf(name) });
            // The state column is read as text and parsed, so a null or non-numeric value throws
            // NumberFormatException.
            return cursor.moveToFirst() ? Integer.parseInt(cursor.getString(0)) : -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }
}
