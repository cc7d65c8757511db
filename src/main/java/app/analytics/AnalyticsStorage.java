/*
 * Persists analytics errors, events and sessions in SQLite and reads them back in batches for
 * read-then-delete cycles. Every public method is synchronized on the instance, gets a database
 * from the provider's store and closes it in finally. Each one logs and swallows exceptions, so
 * callers see 0, -1 or an empty list instead. Readers return rows in ascending _id order with a
 * row cap, and the list deleters remove every row up to the last element's _id, so they expect a
 * list built by the matching reader. trimOldRecords bounds growth by row count and by age.
 */
package app.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储器。
 */
public class AnalyticsStorage {

    private static final String TAG = AnalyticsStorage.class.getSimpleName();

    // 数据库辅助器，用于获取新的数据库
    private DatabaseProvider helper;

    /**
     * 初始化存储器。
     *
     * @param context 传入上下文。
     */
    public AnalyticsStorage(Context context, boolean isSDK) {
        // The storage location, an external file or the app database, is decided once here, and
        // every later call reuses helper.store.
        helper = new DatabaseProvider(context, isSDK);
    }

    /**
     * 检查表记录总数超出5000的话直接全部删除；否则删除30天前的数据。
     *
     * @param name 表名称。
     * @param db   数据库
     */
    private static void pruneTable(String name, SQLiteDatabase db) {

        // 求表记录数
        String sql = "SELECT COUNT(*) FROM ".concat(name);
        // The table name is concatenated into the SQL rather than bound, so only the fixed table
        // names passed by trimOldRecords belong here.
        SQLiteStatement statement = db.compileStatement(sql);
        long total = statement.simpleQueryForLong();
        statement.close();

        // 表记录总数超出5000的话直接全部删除
        if (total > 5000) {
            // Above 5000 rows the whole table is emptied instead of trimmed by age; a table with
            // exactly 5000 rows still falls to the age rule.
            db.delete(name, null, null);
        }
        // 否则删除30天前的数据
        else {
            // The 30L makes the product long: 30 × 86,400,000 = 2,592,000,000 ms exceeds
            // Integer.MAX_VALUE (2,147,483,647), so int arithmetic would overflow.
            long time = System.currentTimeMillis() - 30L * (1000 * 60 * 60 * 24);
            // The subtraction goes negative only when the clock reads less than 30 days after the
            // epoch; clamping keeps the cutoff at zero.
            if (time < 0)
                time = 0;
            // Rows whose millis is NULL, which tab_error and tab_event allow, never satisfy
            // millis<? and are kept by the age rule.
            int deleteCount = db.delete(name, "millis<?", new String[]{String.valueOf(time)});

            AnalyticsManager.debugLog(TAG, "verify " + name + " delete time out:" + String.valueOf(deleteCount));
        }
    }

    /**
     * 读取当前应用版本。
     *
     * @param context 上下文。
     * @return 返回应用版本字符串。
     */
    private static String getAppVersion(Context context) {
        // The literal text "null" is returned when context is null or the package lookup fails,
        // and that text is then what insertError stores and what deleteErrorsByVersion matches.
        String version = "null";
        if (context != null) {
            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                version = info.versionName;
            } catch (PackageManager.NameNotFoundException ex) {
                AnalyticsManager.debugLog(TAG, ex.toString());
            }
        }
        return version;
    }

    /**
     * 删除单条会话记录。
     *
     * @param sid 传入要删除的会话id。
     * @return 返回删除的会话记录数量。
     */
    public final synchronized int deleteSession(long sid) {
        // 删除失败
        int count = 0;
        // sid is a tab_session _id, such as the value insertSession returns, not the session
        // column; count stays 0 when no row matches or the delete throws.
        SQLiteDatabase db = null;
        try {
            // 打开数据库。
            db = this.helper.store.getWritableDatabase();
            // 删除数据库。
            count = db.delete("tab_session", "_id=?", new String[]{String.valueOf(sid)});
            AnalyticsManager.debugLog(TAG, "delete session count:" + count);
        } catch (Exception ex) {
            AnalyticsManager.debugLog(TAG, ex.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return count;
    }

    /**
     * 插入错误。
     *
     * @param context 传入上下文。
     * @param log     传入错误字符串。
     * @return 返回插入是否成功。
     */
    public final synchronized int insertError(Context context, String log) {
        // 插入失败
        int flag = 0;
        SQLiteDatabase db = null;
        try {
            // 打开数据库
            db = this.helper.store.getWritableDatabase();
            // 插入数据
            ContentValues cv = new ContentValues();
            cv.put("log", log);
            cv.put("millis", System.currentTimeMillis());
            // The version is stored with each error so that deleteErrorsByVersion can later remove
            // only the errors recorded under the running version.
            cv.put("versionname", getAppVersion(context));
            long id = db.insert("tab_error", null, cv);

            AnalyticsManager.debugLog(TAG, "insert error:" + id);
            flag = 1;
        } catch (Exception ex) {
            AnalyticsManager.debugLog(TAG, ex.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return flag == 0 ? 0 : 1;
    }

    /**
     * 插入事件。
     *
     * @param id_             事件定义id。
     * @param label           事件定义label。
     * @param statisticsCycle 统计周期。
     * @param id_session      事件所属会话id。
     * @param netMode         发生事件的网络状态。
     * @return 插入了新记录返回1，更新已有记录或失败返回0。
     */
    public final synchronized int recordEvent(String id_, String label, EventStatType statisticsCycle, long id_session, int netMode) {
        // 是否插入了新记录
        int newID = 0;
        SQLiteDatabase db = null;
        try {
            // 打开数据库
            db = helper.store.getWritableDatabase();
            long time = System.currentTimeMillis();
            // Epoch millis count from UTC midnight, so this rounds down to the start of the UTC
            // day: time 90,000,000 gives 90,000,000 − 3,600,000 = 86,400,000.
            long midnight = time - time % 86400000L;

            // 累加事件逐行更新
            if (statisticsCycle == EventStatType.ACCUMULATIVE) {
                // The newest row (highest _id) with the same id, label, day and session is the one
                // that gets aggregated; any match means no new row is added.
                Cursor cursor = db.query("tab_event", null, "id=? and label=? and daymillis =? and session=? ", new String[]{id_, label,
                        String.valueOf(midnight), String.valueOf(id_session)}, null, null, "_id DESC");
                // 找到同一天同一session的event
                if (cursor.moveToFirst()) {
                    // Index 0 is _id and index 4 is frequency, following the column order of the
                    // tab_event CREATE TABLE.
                    long id = cursor.getLong(0);
                    int frequency = cursor.getInt(4);
                    frequency += 1;
                    // 频次上限为10000
                    if (frequency > 10000) {
                        frequency = 10000;
                    }

                    // id, label, daymillis and session stay as they were; only the count, the
                    // last-seen time and the network mode change.
                    ContentValues cv = new ContentValues();
                    cv.put("frequency", frequency);
                    cv.put("millis", System.currentTimeMillis());
                    cv.put("netmode", netMode);
                    // 传入当前事件的记录id
                    db.update("tab_event", cv, "_id=?", new String[]{String.valueOf(id)});

                    AnalyticsManager.debugLog(TAG, "update event _id: " + id);
                }
                // 找不到同一天同一session的event
                else {
                    ContentValues cv = new ContentValues();
                    cv.put("id", id_);
                    cv.put("label", label);
                    cv.put("millis", System.currentTimeMillis());
                    // 频次设置为1。
                    cv.put("frequency", 1);
                    // 保存当天0点毫秒值。
                    cv.put("daymillis", midnight);
                    // 设置为当前会话id。
                    cv.put("session", id_session);
                    cv.put("netmode", netMode);
                    long id = db.insert("tab_event", null, cv);
                    newID = 1;

                    AnalyticsManager.debugLog(TAG, "insert event _id: " + id);
                }

                cursor.close();
            } else {
                ContentValues cv = new ContentValues();
                cv.put("id", id_);
                cv.put("label", label);
                cv.put("millis", System.currentTimeMillis());
                // 频次设置为1
                cv.put("frequency", 1);
                // 保存当天0点毫秒值
                cv.put("daymillis", midnight);
                // 设置为当前会话id
                cv.put("session", id_session);
                cv.put("netmode", netMode);
                long id = db.insert("tab_event", null, cv);
                newID = 1;

                AnalyticsManager.debugLog(TAG, "insert event _id: " + id);
            }
        } catch (Exception ex) {
            // 失败
            newID = 0;
            AnalyticsManager.debugLog(TAG, ex.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return newID;
    }

    /**
     * 删除事件。
     *
     * @param events 要被删除的事件列表。
     * @return 返回删除的行数。
     */
    public final synchronized int deleteEvents(List events) {

        // 为空结束删除
        if (events == null || events.size() <= 0) {
            return 0;
        }
        int count = 0;
        SQLiteDatabase db = null;
        try {
            // 打开数据库。
            db = helper.store.getWritableDatabase();
            // 删除id不大于列表中最后一个事件id的记录。
            EventRecord event = (EventRecord) events.get(events.size() - 1);
            // Only the last element is used: every row with _id at or below its id is removed, so
            // the list must be in ascending _id order as readEvents returns it. Rows inserted
            // after the read have larger ids and survive, while an accumulative row updated in the
            // meantime keeps its _id and is deleted with its newer frequency.
            count = db.delete("tab_event", "_id<=?", new String[]{String.valueOf(event.getRecordId())});
            AnalyticsManager.debugLog(TAG, "delete event count:" + count);
        } catch (Exception ex) {
            AnalyticsManager.debugLog(TAG, ex.toString());
        } finally {
            if (db != null) {
                db.close();
            }
            // 删除的行数是否与要删除的长度一样。
            if (count != -1 && count != events.size()) {
                // Example: a list holding ids 5, 6 and 9 removes rows 5 to 9; if rows 7 and 8 also
                // existed, count is 5, not 3, and this is logged. The mismatch only logs, and the
                // count is still returned.
                AnalyticsManager.debugLog(TAG, "delete event count not equal to post count.");
            }
        }
        return count;
    }

    /**
     * 读取事件行数。
     *
     * @return 返回事件行数。
     */
    public final synchronized long countEvents() {
        long count = 0;
        SQLiteDatabase db = null;
        try {
            // 打开数据库
            db = helper.store.getReadableDatabase();
            String sql = "SELECT COUNT(*) FROM tab_event";
            // A failed query leaves count at 0, the same result as an empty table, so callers
            // cannot tell the two apart.
            SQLiteStatement statement = db.compileStatement(sql);
            count = statement.simpleQueryForLong();
            statement.close();

            AnalyticsManager.debugLog(TAG, "read event total: " + count);
        } catch (Exception ex) {
            AnalyticsManager.debugLog(TAG, ex.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return count;
    }

    /**
     * 插入会话。
     *
     * @param session 要被插入会话实体。
     * @return 返回被插入会话的id。
     */
    public final synchronized long insertSession(SessionBase session) {
        // -1 is kept when an exception is thrown, the same value SQLiteDatabase.insert returns for
        // a rejected row, so -1 means no row was stored in both cases.
        long newID = -1;
        SQLiteDatabase db = null;
        try {
            // 打开数据库
            db = helper.store.getWritableDatabase();
            // 插入数据
            ContentValues cv = new ContentValues();
            cv.put("session", session.getSession());
            cv.put("begintime", session.getBeginTime());
            cv.put("endtime", session.getEndTime());
            // millis is the storage time that trimOldRecords prunes by, separate from the
            // session's own begin and end times.
            cv.put("millis", System.currentTimeMillis());

            newID = db.insert("tab_session", null, cv);
            AnalyticsManager.debugLog(TAG, "insert session:" + newID);
        } catch (Exception ex) {
            AnalyticsManager.debugLog(TAG, ex.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return newID;
    }

    /**
     * 读取错误集合
     *
     * @param context 上下文
     * @return 返回错误信息集合。
     */
    public final synchronized List readErrors(Context context) {
        SQLiteDatabase db = null;
        List result = new ArrayList();
        // A null context returns an empty list without opening the database.
        if (context != null) {
            try {
                int i = 0;
                // 打开数据库
                db = helper.store.getReadableDatabase();
                Cursor cursor = db.query("tab_error", null, null, null, null, null, "_id ASC");

                // On an empty table the cursor reports isAfterLast straight away, so the loop does
                // not run and the list stays empty.
                cursor.moveToFirst();
                // i < 1000 caps the batch at 1000 rows (i from 0 to 999), and the _id ASC order
                // makes them the oldest rows.
                while (!cursor.isAfterLast() && i < 1000) {
                    ErrorRecord info = new ErrorRecord();
                    // Columns are read by position as _id, log, millis and versionname: log
                    // becomes the name and versionname the label.
                    info.setErrorId(cursor.getLong(0));
                    info.setName(cursor.getString(1));
                    info.setTimestamp(cursor.getLong(2));
                    info.setLabel(cursor.getString(3));
                    result.add(info);
                    i++;
                    cursor.moveToNext();
                }
                cursor.close();

                AnalyticsManager.debugLog(TAG, "read error count: " + result.size());
            } catch (Exception ex) {
                AnalyticsManager.debugLog(TAG, ex.toString());
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        return result;
    }

    /**
     * 删除当前版本下的错误集合。
     *
     * @param context 传入上下文。
     * @return 返回删除的错误集合行数。
     */
    public final synchronized int deleteErrorsByVersion(Context context) {
        // 删除失败
        int count = 0;
        SQLiteDatabase db = null;
        try {
            // 打开数据库
            db = helper.store.getWritableDatabase();
            // 删除当前版本下的错误集合
            String version = getAppVersion(context);
            // This matches the text getAppVersion returns now, so errors stored under an earlier
            // versionName remain.
            count = db.delete("tab_error", "versionname=?", new String[]{version});

            AnalyticsManager.debugLog(TAG, "delete error count:" + count);
        } catch (Exception ex) {
            AnalyticsManager.debugLog(TAG, ex.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return count;
    }

    /**
     * 删除错误。
     *
     * @param errors 要被删除的错误列表。
     * @return 返回删除的行数。
     */
    public final synchronized int deleteErrors(List errors) {

        // 为空结束删除
        if (errors == null || errors.size() <= 0) {
            return 0;
        }
        int count = 0;
        SQLiteDatabase db = null;
        try {
            // 打开数据库
            db = helper.store.getWritableDatabase();
            // 删除错误集合
            ErrorRecord error = (ErrorRecord) errors.get(errors.size() - 1);
            // The cutoff is the same as in deleteEvents: all rows up to the last element's errorId
            // go, so the list should be the ascending one from readErrors.
            count = db.delete("tab_error", "_id<=?", new String[]{String.valueOf(error.getErrorId())});
            AnalyticsManager.debugLog(TAG, "delete error count:" + count);
        } catch (Exception ex) {
            AnalyticsManager.debugLog(TAG, ex.toString());
        } finally {
            if (db != null) {
                db.close();
            }
            // 删除的行数是否与要删除的长度一样
            if (count != -1 && count != errors.size()) {
                AnalyticsManager.debugLog(TAG, "delete error count not equal to post count.");
            }
        }
        return count;
    }

    /**
     * 读取事件集合
     *
     * @return 返回事件集合，最多1001条
     */
    public final synchronized List readEvents() {
        SQLiteDatabase db = null;
        List result = new ArrayList();
        try {
            int i = 0;
            // 打开数据库
            db = helper.store.getReadableDatabase();
            Cursor cursor = db.query("tab_event", null, null, null, null, null, "_id ASC");

            cursor.moveToFirst();
            // i <= 1000 admits indexes 0 to 1000, so up to 1001 rows, one more than readErrors
            // allows.
            while (!cursor.isAfterLast() && i <= 1000) {
                EventRecord info = new EventRecord();
                info.setRecordId(cursor.getLong(0));
                info.setName(cursor.getString(1));
                info.setLabel(cursor.getString(2));
                info.setTimestamp(cursor.getLong(3));
                info.setCount(cursor.getInt(4));
                // Index 6 is the session column; its value is reduced modulo 2147483647 before
                // being stored as the duration, so 2,147,483,650 becomes 3 while smaller values
                // pass unchanged. Index 7, netmode, becomes the level.
                info.setDuration((cursor.getLong(6) % 2147483647));
                info.setLevel(cursor.getInt(7));
                result.add(info);
                i++;
                cursor.moveToNext();
            }
            cursor.close();

            AnalyticsManager.debugLog(TAG, "read event count: " + result.size());
        } catch (Exception ex) {
            AnalyticsManager.debugLog(TAG, ex.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * 删除会话集合。
     *
     * @param sessions 要被删除的会话集合。
     * @return 返回删除的与会话集合行数。
     */
    public final synchronized int deleteSessions(List sessions) {

        // 为空结束删除
        if (sessions == null || sessions.size() <= 0) {
            return 0;
        }
        int count = 0;
        SQLiteDatabase db = null;
        try {
            // 打开数据库。
            db = helper.store.getWritableDatabase();
            // 删除会话集合。
            SessionRecord session = (SessionRecord) sessions.get(sessions.size() - 1);
            // getSessionId holds the row _id set by readSessions, and every row up to it is
            // removed, so sessions inserted after the read survive.
            count = db.delete("tab_session", "_id<=?", new String[]{String.valueOf(session.getSessionId())});
            AnalyticsManager.debugLog(TAG, "delete session count:" + count);
        } catch (Exception ex) {
            AnalyticsManager.debugLog(TAG, ex.toString());
        } finally {
            if (db != null) {
                db.close();
            }

            // 删除的行数是否与要删除的长度一样
            if (count != -1 && count != sessions.size()) {
                AnalyticsManager.debugLog(TAG, "delete session count not equal to post count.");
            }
        }
        return count;
    }

    /**
     * 整理旧记录。
     */
    public final synchronized void trimOldRecords() {
        // All three tables are pruned in sequence on one handle, events first; an exception in one
        // table skips the tables after it.
        SQLiteDatabase db = null;

        try {
            // 打开数据库
            db = helper.store.getWritableDatabase();

            // 对表事件进行判断处理
            pruneTable("tab_event", db);
            // 对表错误进行判断处理
            pruneTable("tab_error", db);
            // 对表会话进行判断处理
            pruneTable("tab_session", db);

        } catch (Exception ex) {
            AnalyticsManager.debugLog(TAG, ex.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 读取所有会话。
     *
     * @return 返回所有会话。
     */
    public final synchronized List readSessions() {
        SQLiteDatabase db = null;
        List result = new ArrayList();
        try {
            int i = 0;
            // 打开数据库
            db = helper.store.getReadableDatabase();
            Cursor cursor = db.query("tab_session", null, null, null, null, null, "_id ASC");

            cursor.moveToFirst();
            // As in readEvents, the <= bound allows up to 1001 sessions, oldest _id first.
            while (!cursor.isAfterLast() && i <= 1000) {
                SessionRecord info = new SessionRecord();
                // Positions 0 to 3 follow tab_session's column order (_id, session, begintime,
                // endtime); the _id set here is the cutoff deleteSessions uses.
                info.setSessionId(cursor.getLong(0));
                info.setStartTime(cursor.getLong(1));
                info.setEndTime(cursor.getLong(2));
                info.setDuration(cursor.getLong(3));
                result.add(info);
                i++;
                cursor.moveToNext();
            }
            cursor.close();

            AnalyticsManager.debugLog(TAG, "read session count: " + result.size());
        } catch (Exception ex) {
            AnalyticsManager.debugLog(TAG, ex.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * 删除所有会话。
     *
     * @return 返回删除的与会话集合行数。
     */
    public final synchronized int deleteAllSessions() {
        //删除失败
        int count = 0;
        // Clears tab_session regardless of age or count, unlike deleteSessions, which stops at a
        // cutoff _id.
        SQLiteDatabase db = null;
        try {
            // 打开数据库。
            db = helper.store.getWritableDatabase();
            // 删除会话集合。
            count = db.delete("tab_session", null, null);

            AnalyticsManager.debugLog(TAG, "delete session count:" + count);
        } catch (Exception ex) {
            AnalyticsManager.debugLog(TAG, ex.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return count;
    }
}
