/*
 * Stores per-book reading data in a private SQLite database: chapter bookmark rows, the split
 * state of each chapter, online book info and a per-book hint flag, each in its own table keyed by
 * the book's absolute file name. openDatabase must run first, since the other methods work on the
 * public database field and most return false, -1 or null while it is null. Writes build SQL text
 * with values escaped through SqlUtils or bound as parameters, and most errors are swallowed into
 * a false return. renamePath uses the shared transaction helpers to move rows in one transaction,
 * and the short methods at the end forward to the longer ones.
 */
package com.nd.android.pandareader.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareaderlib.util.LogUtils;

public final class ChapterDatabase {

    /**
     * Reused SQL buffer for insertChapter, cleared at the start of each call rather than
     * reallocated.
     */
    private StringBuffer sqlBuilder = new StringBuffer(1024);
    /**
     * True between a beginTransaction that actually started a transaction and the matching
     * endTransaction; it turns repeated begin calls into no-ops so only one transaction is open at
     * a time.
     */
    private boolean inTransaction = false;

    /**
     * Null until openDatabase succeeds; most methods return their failure value while it is null.
     */
    public SQLiteDatabase database = null;

    public ChapterDatabase() {
    }

    /**
     * Returns 1 when ro_book_is_hint has a row for bookId with isHint=1, and -1 otherwise,
     * including when the database is null or the query throws. Column 2 is isHint (after
     * AbsoluteFileName and bookid), and the where clause already fixes it to 1, so a row
     * ("/sd/a.txt", "42", 1) makes getHintState("42") return 1.
     */
    public final int getHintState(String bookId) {
        int result = -1;

        Cursor cursor = null;

        if (database == null) return result;
        try {
            final String whereClause = "select * from ro_book_is_hint where isHint=1 and bookId=?;";
            final String[] whereArgs = new String[]{String.valueOf(bookId)};

            cursor = database.rawQuery(whereClause, whereArgs);

            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                result = cursor.getInt(2);
            }
        } catch (Exception ignored) {

        } finally {
            if ((cursor != null) && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Starts a transaction only if the database exists and none is running yet, so a second call
     * before endTransaction does nothing.
     */
    public final void beginTransaction() {
        if ((database == null) || inTransaction)
            return;
		database.beginTransaction();
		inTransaction = true;
    }

    /**
     * 打开数据库并创建所需的表
     * 
     * @return 是否成功
     */
    public final synchronized boolean openDatabase(Context context) {
        // Each CREATE uses IF NOT EXISTS, so reopening keeps existing rows; any failure is
        // swallowed and reported as false.
        try {
            database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS " + chapterTable + " " + "(AbsoluteFileName VARCHAR, "
                    + "MarkPlace VARCHAR," + "MarkExcursion long," + "SectOffset int," + "ChapterName VARCHAR,"
                    + "Percentum int);");

            database.execSQL("CREATE TABLE IF NOT EXISTS " + splitStateTable + " " + "(AbsoluteFileName VARCHAR,"
                    + "ChapterName VARCHAR," + "State int," + "SplitNum int);");

            database.execSQL("CREATE TABLE IF NOT EXISTS " + bookInfoTable + " " + "(AbsoluteFileName VARCHAR,"
                    + "ChapterName VARCHAR," + "bookid VARCHAR," + "bookname VARCHAR," + "chapterindex int);");

            database.execSQL("CREATE TABLE IF NOT EXISTS " + hintTable + " "
                    + "(AbsoluteFileName VARCHAR,bookid VARCHAR, isHint int, Reserved_1 int, Reserved_2 VARCHAR);");

            // The schema version is forced to 0 on every open, so the logged version always reads
            // back 0.
            database.setVersion(0);
            LogUtils.info("dbversion=" + database.getVersion());
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns an open cursor over book_info_online rows for a file, narrowed to one chapter when
     * chapterName is non-null, or null if the database is null or the query throws; the caller
     * must close it.
     */
    private Cursor queryBookInfo(String absoluteFileName, String chapterName) {
        Cursor result = null;
        if (database != null) {
            try {
                String sql = "select * from " + bookInfoTable + " where " + "AbsoluteFileName='"
                        + SqlUtils.escape(absoluteFileName) + "'";

                if (chapterName != null) {
                    sql += "and ChapterName='" + SqlUtils.escape(chapterName) + "'";
                }

                result = database.rawQuery(sql, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Sets isHint=1 on the hint row for this file and bookId; returns true even when no row
     * matched, since an UPDATE that touches nothing still succeeds.
     */
    public final boolean setHint(String absoluteFileName, String bookId) {
        boolean result = false;
        if (database != null) {
            try {
                String sql = "update " + hintTable + " " + "set isHint=1 where " + "AbsoluteFileName='"
                        + SqlUtils.escape(absoluteFileName) + "' and bookId=?;";
                database.execSQL(sql, new Object[]{String.valueOf(bookId)});
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 新建一条chapter分割状态记录
     */
    public final boolean insertSplitState(String absoluteFileName, String chapterName, int state) {
        boolean result = false;
        if (database != null) {

            try {

                // State is written as a quoted literal, which SQLite stores as an integer in the
                // int column by type affinity; SplitNum stays null until updateSplitState sets it.
                String sql = "insert into " + splitStateTable + "(AbsoluteFileName,ChapterName,State)values(" + "'"
                        + SqlUtils.escape(absoluteFileName) + "'," + "'" + SqlUtils.escape(chapterName) + "',"
                        + "'" + state + "');";

                database.execSQL(sql);
                // Reaching state 2 removes the book info row for this file and chapter when its
                // chapterindex (column 4) is -1; a row with chapterindex 3 is kept.
                if (state == 2) {
                    Cursor cursor = queryBookInfo(absoluteFileName, chapterName);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int index = cursor.getInt(4);
                        if (index == -1) {
                            cursor.close();
                            deleteBookInfo(absoluteFileName, chapterName);
                        }
                    }
                }
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 更新chapter分割状态记录
     * 
     * @param splitNum
     *            chapter的分割数（state为1时保存）
     */
    public final boolean updateSplitState(String absoluteFileName, String chapterName, int state, int splitNum) {
        boolean result = false;
        if (database != null) {

            try {
                // The State update runs for every value; state 1 then also stores splitNum, and
                // state 2 runs the same chapterindex -1 cleanup as insertSplitState.
                String sql = "update " + splitStateTable + " set State=" + state + " where " + "AbsoluteFileName='"
                        + SqlUtils.escape(absoluteFileName) + "' and ChapterName='" + SqlUtils.escape(chapterName)
                        + "';";
                database.execSQL(sql);
                if (state == 1) {
                    sql = "update " + splitStateTable + " set SplitNum=" + splitNum + " where " + "AbsoluteFileName='"
                            + SqlUtils.escape(absoluteFileName) + "' and ChapterName='" + SqlUtils.escape(chapterName)
                            + "';";
                    database.execSQL(sql);
                }
                // The inner try keeps a cleanup failure from turning the already written state
                // update into a false return, and its finally closes the cursor either way.
                if (state == 2) {
                    Cursor cursor = null;
                    try {
                        cursor = queryBookInfo(absoluteFileName, chapterName);
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            int index = cursor.getInt(4);
                            if (index == -1) {
                                deleteBookInfo(absoluteFileName, chapterName);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.error(e);
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                }
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 新建一条chapter记录
     */
    public final boolean insertChapter(String absoluteFileName, String markPlace, long markExcursion,
            String chapterName, int percentum) {

        boolean result = false;
        if (database != null) {
            try {
                // Clears the shared buffer so text from the previous insert is not carried into
                // this statement.
                sqlBuilder.delete(0, sqlBuilder.length());
                sqlBuilder.append("insert into ");
                sqlBuilder.append(chapterTable);
                sqlBuilder.append("(AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset,Percentum,ChapterName)");
                sqlBuilder.append("values('");
                sqlBuilder.append(SqlUtils.escape(absoluteFileName));
                // MarkPlace is bound as a parameter; String.valueOf turns a null markPlace into
                // the text "null".
                sqlBuilder.append("',?,");
                sqlBuilder.append(markExcursion);
                sqlBuilder.append(",");
                // SectOffset is always stored as 0 on insert.
                sqlBuilder.append(0);
                sqlBuilder.append(",");
                sqlBuilder.append(percentum);
                sqlBuilder.append(",'");
                sqlBuilder.append(SqlUtils.escape(chapterName));
                sqlBuilder.append("');");
                database.execSQL(sqlBuilder.toString(), new Object[]{String.valueOf(markPlace)});
                result = true;
            } catch (Exception e) {
            }

        }
        return result;
    }

    /**
     * 新建一条book_info记录
     */
    public final boolean insertBookInfo(String absoluteFileName, String bookId, String bookName, int index) {

        boolean result = false;
        if (database != null) {

            try {
                // bookId and bookName are bound as parameters and index is inlined; for example
                // insertBookInfo("/sd/a.txt", "42", "Title", 3) writes bookid "42", bookname
                // "Title" and chapterindex 3.
                String sql = "insert into " + bookInfoTable + "(" + "AbsoluteFileName," + "ChapterName," + "bookid,"
                        + "bookname," + "chapterindex" + ")values(" + "'" + SqlUtils.escape(absoluteFileName) + "',"
                        + "'" + SqlUtils.escape(null) + "'," + "?," + "?," + index
                        + ");";

                database.execSQL(sql, new Object[]{String.valueOf(bookId), String.valueOf(bookName)});
                result = true;
            } catch (Exception e) {
            }

        }
        return result;
    }

    /***
     * 
     * @param isFile
     *            --true 表示要处理的是文件 false 要处理的是文件价
     */
    public final boolean renamePath(String oldPath, String newPath, boolean isFile) {
        boolean isSuccess = false;

        // Records whether this call opened the database itself, so only in that case the finally
        // block closes it again; a connection opened elsewhere stays open.
        boolean needcloseDB = false;
        if (database == null || !database.isOpen()) {
            openDatabase(ApplicationInit.appContext);
            needcloseDB = true;
        }
        if (database == null) {
            return isSuccess;
        }

        // Both paths must contain '/', otherwise lastIndexOf gives -1 and substring throws before
        // any update runs. The directory part ends before the last slash, so "/sd/books/a.txt"
        // gives "/sd/books".
        int oldIndex = oldPath.lastIndexOf('/');
        int newIndex = newPath.lastIndexOf('/');
        String oldDir = oldPath.substring(0, oldIndex);
        String newDir = newPath.substring(0, newIndex);

        try {
            // Both tables are updated inside one transaction so a failure leaves neither table
            // renamed.
            beginTransaction();
            String sql = null;
            // For a single file, rows whose AbsoluteFileName equals oldPath exactly are rewritten
            // to newPath in both tables.
            if (isFile == true) {
                sql = "update " + chapterTable + " set " + "AbsoluteFileName=?" + " where "
                        + "AbsoluteFileName =?";
                database.execSQL(sql, new Object[]{newPath, oldPath});

                // 处理chaptersplitstate表
                sql = "update " + splitStateTable + " set " + "AbsoluteFileName=?" + " where "
                        + "AbsoluteFileName =?";
                database.execSQL(sql, new Object[]{newPath, oldPath});
            } else {
                // 用新路径所在目录替换旧目录前缀
                sql = "update " + chapterTable + " set " + "AbsoluteFileName=?"
                        + "||substr(AbsoluteFileName, " + oldPath.length()
                        + ", length(AbsoluteFileName))  where AbsoluteFileName like ?";
                // For a folder, each row whose name matches LIKE oldPath% gets newDir followed by
                // the stored name from SQLite substr position oldPath.length() onward (substr
                // counts from 1).
                database.execSQL(sql, new Object[]{newDir, oldPath + "%"});

                // 处理chaptersplitstate表
                sql = "update " + splitStateTable + " set " + "AbsoluteFileName=?"
                        + "||substr(AbsoluteFileName, " + oldPath.length()
                        + ", length(AbsoluteFileName)) where AbsoluteFileName like ?";
                database.execSQL(sql, new Object[]{newDir, oldPath + "%"});
            }
            // Marking success before endTransaction is what commits; if an update throws, this
            // step is skipped and endTransaction rolls the changes back.
            setTransactionSuccessful();
            isSuccess = true;
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            // Runs on both success and failure and also clears inTransaction.
            endTransaction();
            if (needcloseDB) {
                database.close();
            }
        }

        return isSuccess;

    }

    /**
     * Does nothing unless beginTransaction started a transaction, so an unmatched call has no
     * effect.
     */
    public final void endTransaction() {
        if ((database == null) || !inTransaction)
            return;
        database.endTransaction();
        inTransaction = false;
    }

    /**
     * Returns an open cursor over chapter rows for the file, narrowed to one chapter when
     * chapterName is non-null, or null when the database is null or the query throws; the caller
     * closes it.
     */
    public final Cursor queryChapter(String absoluteFileName, String chapterName) {
        Cursor result = null;
        if (database != null) {
            try {
                String sql = "select * from " + chapterTable + " where " + "AbsoluteFileName='"
                        + SqlUtils.escape(absoluteFileName) + "'";

                if (chapterName != null) {
                    sql += "and ChapterName='" + SqlUtils.escape(chapterName) + "'";
                }

                result = database.rawQuery(sql, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 关闭数据库连接
     */
    public final void close() {
        // Only closes an open database; the field keeps its reference afterwards, so later calls
        // see a non-null but closed database.
        if (database != null && database.isOpen()) {
            try {
                database.close();
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
    }

    /**
     * 删除book chapter记录
     */
    public final boolean deleteChapters(String absoluteFileName) {
        // Removes all chapter rows for the file and returns true even if none existed.
        boolean result = false;
        if (database != null) {

            try {
                String sql = "delete  from " + chapterTable + " where " + "AbsoluteFileName='"
                        + SqlUtils.escape(absoluteFileName) + "';";
                database.execSQL(sql);
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 插入是否提示记录
     */
    public final boolean insertHint(String absoluteFileName, String bookId) {
        boolean result = false;
        if (database != null) {
            try {
                // isHint is set to 1 at insert time, so getHintState returns 1 for this bookId
                // right away.
                String sql = "insert into " + hintTable + "(" + "AbsoluteFileName," + "bookId," + "isHint"
                        + ")values(" + "'" + SqlUtils.escape(absoluteFileName) + "'," + "?," + "'1'"
                        + ");";
                database.execSQL(sql, new Object[]{String.valueOf(bookId)});
                result = true;
            } catch (Exception e) {
            }

        }
        return result;
    }

    /**
     * 删除chapter分割状态记录
     */
    public final boolean deleteSplitStates(String absoluteFileName) {
        // Removes every split state row for the file, across all of its chapters.
        boolean result = false;
        if (database != null) {
            try {
                String sql = "delete  from " + splitStateTable + " where " + "AbsoluteFileName='"
                        + SqlUtils.escape(absoluteFileName) + "';";
                database.execSQL(sql);
                result = true;
            } catch (Exception e) {
            }

        }
        return result;
    }

    /**
     * 取得chapter分割状态记录
     * 
     * @return 状态值，-1 - 没有状态记录
     */
    public final int getSplitState(String absoluteFileName, String chapterName) {
        // Returns the State column (index 2) of the first matching row, or -1 when the file and
        // chapter have no row or the query fails; after saveState(f, c, 1) it returns 1.
        int result = -1;

        Cursor cursor = null;
        try {
            String sql = "select * from " + splitStateTable + " where " + "AbsoluteFileName='"
                    + SqlUtils.escape(absoluteFileName) + "' and ChapterName='" + SqlUtils.escape(chapterName) + "';";

            cursor = database.rawQuery(sql, null);

            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                result = cursor.getInt(2);
            }
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    /**
     * Only acts inside a transaction opened by beginTransaction; elsewhere the call is skipped.
     */
    public final void setTransactionSuccessful() {
        if ((database == null) || !inTransaction)
            return;
        database.setTransactionSuccessful();
    }

    /**
     * 删除book chapter记录
     */
    public final boolean deleteChapterRecords(String absoluteFileName) {
        // Runs the same delete as deleteChapters.
        boolean result = false;
        if (database != null) {
            try {
                String sql = "delete  from " + chapterTable + " where " + "AbsoluteFileName='"
                        + SqlUtils.escape(absoluteFileName) + "';";
                database.execSQL(sql);
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * With chapterName null every book info row for the file is removed; otherwise only that
     * chapter's row is removed.
     */
    public final boolean deleteBookInfo(String absoluteFileName, String chapterName) {
        boolean result = false;
        if (database != null) {
            try {
                String sql = null;
                if (chapterName != null)
                    sql = "delete  from " + bookInfoTable + " where " + "AbsoluteFileName='"
                            + SqlUtils.escape(absoluteFileName) + "' and ChapterName='" + SqlUtils.escape(chapterName)
                            + "';";
                else
                    sql = "delete  from " + bookInfoTable + " where " + "AbsoluteFileName='"
                            + SqlUtils.escape(absoluteFileName) + "';";

                database.execSQL(sql);

                result = true;
            } catch (Exception e) {
            }

        }
        return result;
    }

    /**
     * Database file name passed to openOrCreateDatabase; the table names below are concatenated
     * into the SQL text as they are.
     */
    private final String dbName = "myChapterDB";
    private final String chapterTable = "chapter";
    private final String splitStateTable = "chaptersplitstate";
    private final String bookInfoTable = "book_info_online";
    private final String hintTable = "ro_book_is_hint";


    // The names the reader and the chapter splitter use for the calls above.

    public final boolean open(Context context) {
        return openDatabase(context);
    }

    /** Records the split state of a chapter list. */
    public final boolean saveState(String absoluteFileName, String chapterName, int state) {
        // The three-argument saveState inserts a new state row, while the overload that also takes
        // splitNum updates an existing one.
        return insertSplitState(absoluteFileName, chapterName, state);
    }

    public final boolean saveState(String absoluteFileName, String chapterName, int state, int splitNum) {
        return updateSplitState(absoluteFileName, chapterName, state, splitNum);
    }

    public final int getVersion(String bookId) {
        // Returns the hint flag for bookId (1 or -1), not the database schema version.
        return getHintState(bookId);
    }

    /**
     * Adds a hint row with isHint already 1, whereas update sets isHint on an existing row for the
     * same file and bookId.
     */
    public final boolean insert(String absoluteFileName, String bookId) {
        return insertHint(absoluteFileName, bookId);
    }

    public final boolean update(String absoluteFileName, String bookId) {
        return setHint(absoluteFileName, bookId);
    }
}
