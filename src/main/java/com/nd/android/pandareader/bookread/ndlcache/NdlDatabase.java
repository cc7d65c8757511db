/*
 * Keeps one row per online book in the private SQLite database NdlDB, table NdlInfo, recording its
 * stored path, ids, read URL and update counters. openDatabase must succeed first; until then
 * database is null, and every query or write returns null or false without touching anything.
 * Queries filter on ResType 5, the value every NdlRecord carries. Returned cursors belong to the
 * caller, who closes them, for example with closeCursor.
 */
package com.nd.android.pandareader.bookread.ndlcache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.pandareader.common.db.SqlUtils;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;

public final class NdlDatabase {

    Context context;
    public SQLiteDatabase database;

    public NdlDatabase(Context context) {
        database = null;
        this.context = context;
    }

    /**
     * Does nothing for a null or already closed cursor, and logs instead of throwing if close
     * fails.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed())
            try {
                cursor.close();
            } catch (Exception exception) {
                LogUtils.verbose(exception);
            }
    }

    /**
     * bookIds is pasted verbatim into IN (...), so the caller passes a ready-made SQL list such as
     * "'12','34'". The result is null when the database is not open or the query fails.
     */
    public final Cursor queryByBookIds(String bookIds) {
        Cursor cursor = null;
        if (database != null)
            try {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(" Select * From ").append("NdlInfo").append(" Where ResType = ").append('5').append(" And BookId in (").append(bookIds).append(")");
                cursor = database.rawQuery(stringBuffer.toString(), null);
            } catch (Exception exception) {
                return cursor;
            }
        return cursor;
    }

    /**
     * Creates the table if needed. Version 0, which is also what a new database reports, means the
     * chapternum and NewChapterCount columns were never added, so they are added once and the
     * version is moved to 1. Mode 0 is Context.MODE_PRIVATE.
     */
    public final boolean openDatabase() {
        boolean flag;
        flag = false;
        try {
            database = context.openOrCreateDatabase("NdlDB", 0, null);
            database
                    .execSQL("CREATE TABLE IF NOT EXISTS NdlInfo (AbsoluteFileName VARCHAR, BookId VARCHAR, BookName VARCHAR, ResType int, LatestUpdateTime long, ReadUrl VARCHAR, NewUpdate int DEFAULT 0);");
            if(database.getVersion() == 0) {
                database.execSQL("alter table NdlInfo add chapternum int");
                database.execSQL("alter table NdlInfo add NewChapterCount int");
                database.setVersion(1);
            }
            flag = true;
        } catch (Exception e) {
            LogUtils.error(e);
        }
        return flag;
    }

    /**
     * Deletes any row with the same book id and then inserts, keeping one row per id. Despite the
     * column name, the stored path has the storage root stripped. The history-changed mark is made
     * only after both statements succeed.
     */
    public final boolean saveRecord(NdlRecord ndlRecord) {
        boolean flag;
        flag = false;
        if (database != null) {
            try {
                String relativeFileName = ndlRecord.absoluteFileName;
                relativeFileName = StoragePaths.stripStorageRoot(relativeFileName);
                // The id is escaped and trimmed in both statements, so the delete matches exactly
                // what the insert stores.
                database.execSQL((new StringBuilder("Delete From NdlInfo Where BookID = '")).append(SqlUtils.escapeSql(ndlRecord.bookId).trim()).append("';").toString());
                String insertSql = (new StringBuilder("insert into NdlInfo(AbsoluteFileName, BookId, BookName, ResType, LatestUpdateTime, ReadUrl, NewUpdate, chapternum, NewChapterCount)values('")).append(SqlUtils.escapeSql(
                        relativeFileName).trim()).append("', '").append(SqlUtils.escapeSql(ndlRecord.bookId).trim())
                        .append("', '").append(SqlUtils.escapeSql(ndlRecord.bookName).trim())
                        .append("', ").append(ndlRecord.resType).append(",").append(ndlRecord.latestUpdateTime)
                        .append(", '").append(SqlUtils.escapeSql(ndlRecord.readUrl).trim())
                        .append("', ").append(ndlRecord.newUpdate ? 1 : 0).append(", ").append(ndlRecord.chapterNum).append(", ").append(ndlRecord.newChapterCount).append(");").toString();
                database.execSQL(insertSql);
            } catch (Exception exception) {
                LogUtils.error(exception);
                return flag;
            }
            ReaderUtils.markHistoryChanged(context);
            flag = true;
        }
        return flag;
    }

    /**
     * Selects books with pending new chapters; the NewUpdate column is not part of the filter.
     */
    public final Cursor queryNewUpdates() {
        Cursor cursor = null;
        if (database != null)
            try {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(" Select * From ").append("NdlInfo").append(" Where ResType = ")
                        .append('5').append(" And NewChapterCount > 0 ");
                cursor = database.rawQuery(stringBuffer.toString(), null);
            } catch (Exception exception) {
                return cursor;
            }
        return cursor;
    }

    /**
     * Resets both update counters with a bound parameter, and returns true even when no row
     * matched the id.
     */
    public final boolean clearUpdateFlag(String bookId) {
        boolean flag;

        flag = false;
        if (database != null)
            try {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(" Update ").append("NdlInfo").append(" Set NewUpdate = 0, NewChapterCount = 0 ").append(" Where ResType = ")
                        .append('5').append(" And BookId = ?");
                database.execSQL(stringBuffer.toString(), new Object[] { bookId });
                flag = true;
            } catch (Exception exception) {
                return flag;
            }
        return flag;
    }

    /**
     * Does nothing when the database was never opened or is already closed; the field is not
     * cleared, so later calls see a closed database rather than null.
     */
    public final void closeDatabase() {
        if (database == null || !database.isOpen())
            return;

        try {
            database.close();
        } catch (Exception exception) {
            LogUtils.error(exception);
        }
        return;
    }

}
