/*
 * Holds one process-wide map from book ID to a set of purchased chapter IDs, tied to the login
 * session seen last. Reads, existence checks and writes first compare that session with
 * SessionManager's current one by reference. On a change they empty the whole map and record the
 * new session.
 */
package com.nd.android.pandareader.payment;

import com.nd.android.pandareader.zone.sessionmanage.SessionInfo;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;

import java.util.HashMap;
import java.util.Set;

public final class ChapterIdCache {
    
    private static SessionInfo currentSession = SessionManager.getSessionInfo();
    /**
     * Stores the callers' Set objects themselves, so a set changed after being put or fetched
     * changes the cached entry too.
     */
    private static HashMap chapterIdCache = new HashMap(0);

    /**
     * 返回已缓存的购买信息
     * 
     * @return 已购买的信息ID列表
     */
    public static Set getCachedChapterIds(String bookID) {
        // A new SessionInfo object counts as a change even for the same user, because the test is
        // by reference.
        if ((currentSession == null && SessionManager.getSessionInfo() != null) || (currentSession != null && currentSession != SessionManager.getSessionInfo())) {
            chapterIdCache.clear();
            currentSession = SessionManager.getSessionInfo();
        }

        return (Set)chapterIdCache.get(bookID);
    }

    /**
     * 缓存购买信息列表
     */
    public static void putCachedChapterIds(String bookID, Set cachedIds,boolean ignoreSessionInfo) {

        // With ignoreSessionInfo true, a map that has no session recorded is written without being
        // cleared; a switch from one recorded session to another still clears it.
        if ((ignoreSessionInfo==false && currentSession == null && SessionManager.getSessionInfo() != null) || (currentSession != null && currentSession != SessionManager.getSessionInfo())) {
            chapterIdCache.clear();
            currentSession = SessionManager.getSessionInfo();
        }

        chapterIdCache.put(bookID, cachedIds);
    }

    /**
     * 清空缓存
     */
    public static void clearMonthlyShopCache(String resourceId) {
        // A match drops every book's entry, not just the one for this resource.
        if (resourceId.toLowerCase().indexOf("http://books.example/iphone/bulkshopmonthlydetailv5.aspx") != -1 && chapterIdCache != null) {
            chapterIdCache.clear();
        }
    }

    public static boolean hasCachedChapterIds(String bookId) {

        if ((currentSession == null && SessionManager.getSessionInfo() != null) || (currentSession != null && currentSession != SessionManager.getSessionInfo())) {
            chapterIdCache.clear();
            currentSession = SessionManager.getSessionInfo();
        }
        return chapterIdCache.get(bookId) != null;
    }
}
