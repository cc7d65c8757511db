/*
 * Keeps the locally stored chapter-update records in step with the server. loadChapters reads the
 * stored rows for a set of book ids into ZoneItems, and fetchChapterInfo fetches the server's
 * latest chapter data for the same ids as XML and turns it into ZoneItems too. applyUpdates merges
 * the two sorted lists and writes changed books back through saveChapter, which opens the record
 * database once per call. checkUpdate only starts a FavoriteLoader thread with this updater and a
 * callback, so the work and its result arrive asynchronously.
 */
package com.nd.android.pandareader.zone;

import android.database.Cursor;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.bookread.ndlcache.NdlDatabase;
import com.nd.android.pandareader.bookread.ndlcache.NdlRecord;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ChapterUpdater {

    /**
     * Opens the record database, queries the rows for the given ids and maps each row to a
     * ZoneItem. It reads the columns by position, so it depends on the column order that
     * queryByBookIds returns. It returns null, not an empty list, when there is no cursor, no rows
     * or any exception.
     */
    final ArrayList loadChapters(String ids) {
        ArrayList list = null;
        ArrayList bookInfoList;
        Cursor cursor = null;
        NdlDatabase objNdlDatabase = new NdlDatabase(ApplicationInit.appContext);
        try {
            objNdlDatabase.openDatabase();
            cursor = ((NdlDatabase) objNdlDatabase).queryByBookIds(ids);
            if(cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    bookInfoList = new ArrayList();
                    cursor.moveToFirst();
                    for(int i = 0; i < count; i++) {
                        String bookId = cursor.getString(1);
                        long lastUpdate = cursor.getLong(4);
                        String chapter = cursor.getString(2);
                        String readUrl = cursor.getString(5);
                        int fileCount = cursor.getInt(7);
                        int readPos = cursor.getInt(8);
                        // Unread count is the stored file count minus the reading position, e.g.
                        // 12 files with position 9 gives 3; nothing clamps a negative result.
                        int chapters = fileCount - readPos;
                        bookInfoList.add(new ZoneItem(this, bookId, lastUpdate, chapter, readUrl, chapters));
                        cursor.moveToNext();
                    }
                    list = bookInfoList;
                }
            }
        } catch (Exception e) {
            LogUtils.debug(e);
        } finally {
            // Runs on success and on exception, so the cursor and the database are closed on every
            // path.
            NdlDatabase.closeCursor(cursor);
            objNdlDatabase.closeDatabase();
        }
        return list;
    }

    /**
     * Does nothing unless remoteItems has at least one item. When localItems is present, both
     * lists are sorted and walked together like a merge: one pass over the remote list, with a
     * local index that only moves forward. A remote id found locally is saved only if its remote
     * length is larger. A remote id not in the local list is saved only if localMap knows it.
     */
    static void applyUpdates(ChapterUpdater updater, HashMap localMap, ArrayList remoteItems, ArrayList localItems) {
        if (remoteItems != null && remoteItems.size() > 0) {
            // start of today, in seconds
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.MILLISECOND, 0);
            // Midnight of the current day in epoch seconds, to match the second-based values the
            // remote items carry; remote.length is compared with it and also stored as
            // saveChapter's lastUpdate.
            long todayStart = today.getTimeInMillis() / 1000L;
            if (localItems != null && localItems.size() > 0) {
                ZoneItemComparator comparator = new ZoneItemComparator(updater);
                // Both lists must end up in the same order that key.compareTo gives, or the
                // forward-only local index below would skip matches.
                Collections.sort(localItems, comparator);
                Collections.sort(remoteItems, comparator);
                int localIndex = 0;
                int remoteSize = remoteItems.size();
                int localSize = localItems.size();
                for (int i = 0; i < remoteSize; i++) {
                    ZoneItem remote = (ZoneItem) remoteItems.get(i);
                    // Skips local entries whose key sorts before the current remote key; they have
                    // no remote partner and are left untouched.
                    while (localIndex < localSize
                            && ((ZoneItem) localItems.get(localIndex)).key.compareTo(remote.key) < 0) {
                        localIndex++;
                    }
                    if (localIndex < localSize) {
                        ZoneItem local = (ZoneItem) localItems.get(localIndex);
                        int compare = local.key.compareTo(remote.key);
                        if (compare == 0) {
                            // Stores the status difference as the total, e.g. local status 40 and
                            // remote status 45 stores 5, with the fourth argument set to true.
                            if (local.length < remote.length) {
                                saveChapter(local.path, local.key, local.name, true, remote.status,
                                        remote.status - local.status, remote.length);
                            }
                            // The local cursor moves past a match; local ids that sort before
                            // the current remote id are passed over before the comparison.
                            localIndex++;
                        }
                        // The local entry at the index sorts after the remote key, so this remote
                        // id is not in the local list; it is looked up in localMap and is saved
                        // with a total of 0 only if an entry is found there.
                        if (compare > 0) {
                            ZoneItem saved = (ZoneItem) localMap.get(remote.key);
                            if (saved != null) {
                                // True only when the remote value is at or after the start of
                                // today.
                                boolean isNew = remote.length >= todayStart;
                                saveChapter(saved.path, saved.key, saved.name, isNew, remote.status, 0,
                                        remote.length);
                            }
                        }
                    } else {
                        // Local list exhausted: every remaining remote item takes the same
                        // localMap fallback as an unmatched key.
                        ZoneItem saved = (ZoneItem) localMap.get(remote.key);
                        if (saved != null) {
                            boolean isNew = remote.length >= todayStart;
                            saveChapter(saved.path, saved.key, saved.name, isNew, remote.status, 0,
                                    remote.length);
                        }
                    }
                }
            } else {
                // No local list: every remote item is saved. The path and name are taken from
                // localMap when an entry is found, else left empty.
                ZoneItem saved = null;
                for (int i = 0; i < remoteItems.size(); i++) {
                    ZoneItem remote = (ZoneItem) remoteItems.get(i);
                    if (localMap != null) {
                        saved = (ZoneItem) localMap.get(remote.key);
                    }
                    String url = saved == null ? "" : saved.path;
                    String name = saved == null ? "" : saved.name;
                    boolean isNew = remote.length >= todayStart;
                    saveChapter(url, remote.key, name, isNew, remote.status, 0, remote.length);
                }
            }
        }
    }

    /**
     * Writes one record. An empty or null id is ignored. Each call opens and closes its own
     * database connection, and a failure is only logged.
     */
    static void saveChapter(String url, String id, String name, boolean isFullBook, int chapterIndex, int total, long lastUpdate) {
        if(!TextUtils.isEmpty(id)) {
            NdlRecord record = new NdlRecord(id, url, lastUpdate, name, isFullBook, chapterIndex, total);
            NdlDatabase ndlDatabase = new NdlDatabase(ApplicationInit.appContext);
            try {
                ndlDatabase.openDatabase();
                ndlDatabase.saveRecord(record);
            } catch (Exception e) {
                LogUtils.debug(e);
            } finally {
                ndlDatabase.closeDatabase();
            }
        }
    }

    /**
     * Requests the book-info URL with the ids appended as the bookids parameter and parses the XML
     * reply. It returns null for empty ids, when no document comes back, or when the code
     * element's text is not "0". When the code is "0" but there are no item elements, it returns
     * an empty list.
     */
    final ArrayList fetchChapterInfo(String ids) {
        ArrayList list = null;
        if (!TextUtils.isEmpty(ids)) {
            StringBuffer buffer = new StringBuffer(UrlUtils.resolveUrl(AppConfig.bookInfoUrl));
            buffer.append("&bookids=").append(ids);
            DownloadClient httpClient = DownloadClient.getClient(HttpMethod.get);
            Document xml = httpClient.readDocument(buffer.toString());
            if (xml != null) {
                String code = "";
                Element codeElem = (Element) xml.getElementsByTagName("code").item(0);
                NodeList children = codeElem.getChildNodes();
                if (children != null && children.getLength() > 0) {
                    code = children.item(0).getNodeValue().trim();
                }
                if ("0".equals(code)) {
                    list = new ArrayList();
                    NodeList items = xml.getElementsByTagName("item");
                    if (items != null && items.getLength() > 0) {
                        // Declared outside the loop, so an item whose field fails to parse keeps
                        // the value from the item before it; the first item falls back to null or
                        // 0.
                        String bookId = null;
                        long lastUpdate = 0;
                        String chapterName = null;
                        int total = 0;
                        for (int i = 0; i < items.getLength(); i++) {
                            // Read before the node-type check, from the item's isfull attribute;
                            // only the exact text "true" counts.
                            boolean isComplete = items.item(i).getAttributes().getNamedItem("isfull").getNodeValue().trim().equals("true");
                            Node item = items.item(i);
                            // A non-element node skips the field parsing, but a ZoneItem is still
                            // added below with the values carried over.
                            if (item.getNodeType() == Node.ELEMENT_NODE) {
                                Element entry = (Element) item;
                                try {
                                    bookId = (((Element) (entry.getElementsByTagName("bookid").item(0))).getChildNodes().item(0)).getNodeValue().trim();
                                } catch (Exception e) {
                                    LogUtils.error(e);
                                }
                                try {
                                    Node firstNode = ((Element) (entry.getElementsByTagName("latestupdateime").item(0))).getChildNodes().item(0);
                                    String lastUpdateDate = firstNode.getNodeValue().trim();
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date parsed = formatter.parse(lastUpdateDate);
                                    // The parsed date-time is in the device's default time zone,
                                    // and dividing by 1000 turns milliseconds into epoch seconds,
                                    // matching todayStart in applyUpdates.
                                    lastUpdate = parsed.getTime() / 1000;
                                } catch (Exception e) {
                                    LogUtils.error(e);
                                }
                                try {
                                    Node firstNode = ((Element) (entry.getElementsByTagName("latestchapter").item(0))).getChildNodes().item(0);
                                    chapterName = firstNode.getNodeValue().trim();
                                } catch (Exception e) {
                                    LogUtils.error(e);
                                }
                                try {
                                    Node firstNode = ((Element) (entry.getElementsByTagName("chapternum").item(0))).getChildNodes().item(0);
                                    String chapterNum = firstNode.getNodeValue().trim();
                                    if(!TextUtils.isEmpty(chapterNum)) {
                                        // Empty text leaves total unchanged, and a non-numeric
                                        // value is caught and logged below.
                                        total = Integer.parseInt(chapterNum);
                                    }
                                } catch (Exception e) {
                                    LogUtils.error(e);
                                }
                            }
                            ZoneItem bookInfo = new ZoneItem(this, bookId, lastUpdate, chapterName, isComplete, total);
                            list.add(bookInfo);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns at once. The loader thread does the work and reports to the given callback.
     */
    public final void checkUpdate(LoadCallback callback) {
        new FavoriteLoader(this, callback).start();
    }

    /** The callback told when a check finds the updates; used by checkUpdate(). */
    private LoadCallback callback;

    /**
     * Must be called before the no-argument checkUpdate, which otherwise passes a null callback to
     * the loader.
     */
    public final void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    /** Checks the online books for new chapters and tells the callback that was set. */
    public final void checkUpdate() {
        checkUpdate(callback);
    }

}
