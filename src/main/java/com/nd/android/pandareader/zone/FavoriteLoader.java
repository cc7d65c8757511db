/*
 * Runs on its own thread to collect the books saved in FavoriteStore and refresh their chapter
 * information. When no favorite ids are set, run reads every favorite row. Each row becomes a
 * ZoneItem keyed by its book id, and run also builds a plain and a quoted comma-separated list of
 * those ids. The quoted list goes to the owning ChapterUpdater for locally stored chapters and the
 * plain list for server chapter info. All three results are then passed to
 * ChapterUpdater.applyUpdates, and the optional LoadCallback is notified afterwards.
 */
package com.nd.android.pandareader.zone;

import android.database.Cursor;
import android.text.TextUtils;

import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

final class FavoriteLoader extends Thread
{
    /**
     * Shared with every ZoneItem this loader creates, and used for the local load, the server
     * fetch and the final applyUpdates call.
     */
    final ChapterUpdater owner;
    
    private final String favoriteIds;
    private final LoadCallback callback;
    
    FavoriteLoader(ChapterUpdater owner, LoadCallback callback)
    {
        super();
        
        this.owner = owner;
        this.favoriteIds = null;
        this.callback = callback;
    }
    
    @Override
    public final void run()
    {
        // oldChapters maps book id to the ZoneItem built from its favorite row; it stays null when
        // no rows are read.
        HashMap<String,ZoneItem> oldChapters = null;
        ArrayList<ZoneItem> servChapters = null;
        ArrayList<ZoneItem> localChapters = null;
        
        // bookIds holds the plain list ("a,b") and bookQueryStrs the quoted list ("'a','b'"); both
        // stay null when no favorites are found.
        String bookIds = null;
        String bookQueryStrs = null;
        
        if (!TextUtils.isEmpty(this.favoriteIds))
        {
            StringBuffer sb = new StringBuffer();
            String[] strs = this.favoriteIds.split(",");
            for (int i = 0; i < strs.length; i++)
            {
                sb.append(",'");
                sb.append(strs[i]);
                sb.append("'");
            }
            sb.deleteCharAt(0);
            bookIds = favoriteIds;
            bookQueryStrs = sb.toString();
            
            //取新书的章节
            FavoriteStore db = new FavoriteStore();
            Cursor cursor = null;
            
            try
            {
                db.open();
                cursor = db.queryFavorites(bookQueryStrs);

                if (cursor != null)
                {
                    int count = cursor.getCount();
                    if (count>0)
                    {
                        oldChapters = new HashMap<String, ZoneItem>();
                        
                        cursor.moveToFirst();
                        //旧书的章节
                        String bookID = cursor.getString(11);
                        String listUrl = cursor.getString(14);
                        String cover = ReaderUtils.getCover(listUrl);
                        oldChapters.put(bookID, new ZoneItem(owner, bookID, cover, listUrl));
                        cursor.moveToNext();
                        
                        for (int i = 1; i < count; i++)
                        {
                            bookID = cursor.getString(11);
                            listUrl = cursor.getString(14);
                            cover = ReaderUtils.getCover(listUrl);
                            oldChapters.put(bookID, new ZoneItem(owner, bookID, cover, listUrl));
                            cursor.moveToNext();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                LogUtils.debug(e);
            }
            finally
            {
                try
                {
                    if (cursor != null && !cursor.isClosed())
                    {
                        cursor.close();
                    }
                }
                catch (Exception e)
                {
                    LogUtils.debug(e);
                }
                db.close();
            }
        }
        else
        {
            FavoriteStore db = new FavoriteStore();
            Cursor cursor = null;
            StringBuffer bookIdList = null;
            StringBuffer quotedBookIdList = null;
            
            try 
            {
                db.open();
                // A null filter is passed here, unlike the other branch, which passes its quoted
                // id list.
                cursor = db.queryFavorites(null);
                
                if (cursor != null)
                {
                    // With zero rows nothing is built, so the id lists and the map stay null for
                    // the calls after the finally block.
                    final int count = cursor.getCount();                
                    if(count>0)
                    {
                        oldChapters = new HashMap<String, ZoneItem>();
                        // bookIdList and quotedBookIdList are created only when rows exist, so they stay
                        // null for an empty or failed query.
                        bookIdList = new StringBuffer();
                        quotedBookIdList = new StringBuffer();
                        
                        // The first row is handled before the loop so that separators go only
                        // between ids; the loop then runs count-1 times. For rows "a" and "b" this
                        // yields "a,b" and "'a','b'".
                        cursor.moveToFirst();
                        //旧书的章节
                        String bookID = cursor.getString(11);
                        
                        bookIdList.append(bookID);
                        quotedBookIdList.append("'");
                        quotedBookIdList.append(bookID);
                        quotedBookIdList.append("'");
                        
                        String listUrl = cursor.getString(14);
                        String cover = ReaderUtils.getCover(listUrl);
                        // Column 11 is read as the book id and column 14 as the list URL; the
                        // cover is derived from that URL. A duplicate book id replaces the earlier
                        // map entry but still appears twice in both lists.
                        oldChapters.put(bookID, new ZoneItem(owner, bookID, cover, listUrl));
                        cursor.moveToNext();
                        
                        for (int i = 1; i < count; i++)
                        {
                            bookID = cursor.getString(11);
                            
                            bookIdList.append(',');
                            bookIdList.append(bookID);
                            
                            quotedBookIdList.append(",");
                            quotedBookIdList.append("'");
                            quotedBookIdList.append(bookID);
                            quotedBookIdList.append("'");
                            
                            listUrl = cursor.getString(14);
                            cover = ReaderUtils.getCover(listUrl);
                            oldChapters.put(bookID, new ZoneItem(owner, bookID, cover, listUrl));
                            cursor.moveToNext();
                        }
                    }
                }
            } 
            catch (Exception e) 
            {
                // Logged only, so the rows read before the failure are kept.
                LogUtils.debug(e);
            }
            finally
            {
                // Errors while closing the cursor are caught here so db.close below still runs.
                try
                {
                    if (cursor != null && !cursor.isClosed())
                    {
                        cursor.close();
                    }
                }
                catch (Exception e)
                {
                    LogUtils.debug(e);
                }
                db.close();
            }
            
            // 出错时也使用已读取的部分
            if (bookIdList != null)
            {
                bookIds = bookIdList.toString();
                bookQueryStrs = quotedBookIdList.toString(); 
            }
        }
        
        // Local chapters are loaded before the server fetch, and each call may receive null lists
        // when no favorites were read.
        localChapters = owner.loadChapters(bookQueryStrs);
        servChapters = owner.fetchChapterInfo(bookIds);        
        // Merges the stored favorites with the server and local chapter lists through the owner.
        ChapterUpdater.applyUpdates(owner, oldChapters, servChapters, localChapters);
        // Called on this worker thread after applyUpdates, even when no favorites were found.
        if (callback != null)
        {
            callback.onComplete();
        }
    }
}
