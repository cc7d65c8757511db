/*
 * Gives the package a handle on the download database once DownloadTaskStore has had the chance to
 * create it.
 */
package com.nd.android.pandareader.bookread.ndb.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.pandareader.download.DownloadTaskStore;

/**
 * The download database of the download tasks (DownloadTaskStore's "download" database).
 */
public final class DownloadDb {
    static final String DATABASE = "download";

    /** Makes sure the database and its task table exist; reading the tasks creates them */
    public static void init(Context context) {
        DownloadTaskStore.loadDownloads(context);
    }

    static SQLiteDatabase open(Context context) {
        // init runs first so the task table is there before callers query it. Callers own the
        // returned handle and must close it.
        init(context);
        return context.openOrCreateDatabase(DATABASE, Context.MODE_PRIVATE, null);
    }
}
