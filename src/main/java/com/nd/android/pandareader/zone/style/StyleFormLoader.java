/*
 * Loads further pages of style form data for each tab, and keeps a Future per tab in futures so
 * that a tab with a pending request is not loaded again. loadNextPage checks that map and builds
 * the pi and ps parameters. It then hands the action URL to NdActionHelper with a readbyte or
 * readcomment handler, which submits the request and stores the Future. PaginationPullCallback
 * removes the entry when the request ends, and cancelAll cancels and forgets every stored request.
 */
package com.nd.android.pandareader.zone.style;

import android.content.ContentValues;

import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.netprotocol.BaseNdData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

public final class StyleFormLoader {

    /**
     * Keys are tab indexes as strings and values are the Futures from NdDataLoader.submitTask; the
     * field is package-private so the handlers and the callback can update it.
     */
    HashMap futures = new HashMap();
    
    public static StyleFormLoader create() {
        return new StyleFormLoader();
    }
    
    private StyleFormLoader() {
    }
    
    /**
     * 加载下一页Style数据
     * 
     * @param loader
     * @param pagination
     * @param callback
     */
    public synchronized void loadNextPage(NdDataLoader loader,
            BaseNdData.ExtendPagination pagination,
            ExtendPaginationListener callback) {
        // 判断加载锁
        boolean isLoading = false;
        // pagination must not be null; a tab index of 2, for example, becomes the key "2".
        String key = String.valueOf(pagination.tabIndex);
        if (futures != null && futures.containsKey(key)) {
            Future f = (Future) futures.get(key);
            // A Future that is still running, or one that was cancelled, counts as loading; a
            // completed one does not, so an entry that was never removed does not block a new
            // page.
            if (f != null && (f.isCancelled() || !f.isDone())) {
                isLoading = true;
            }
        }
        
        // 未处于加载状态
        if (!isLoading) {
            // 1-获取参数
            String url = pagination.listButtonAction;
            int pageIndex = pagination.pageIndex;
            int pageSize = pagination.pageSize;

            // 2-拼接url
            ContentValues cv = new ContentValues();
            // This asks for the page after the last one loaded: pageIndex 1 gives pi=2.
            cv.put("pi", pageIndex + 1); //$NON-NLS-1$
            cv.put("ps", pageSize); //$NON-NLS-1$

            // A URL that does not parse, or an action other than readbyte or readcomment, starts
            // no request and stores no Future.
            NdActionLink action2 = NdActionLink.parse(url);
            if (action2 != null && "readbyte".equals(action2.getActionName())) { //$NON-NLS-1$
                NdActionHelper.readByte(url, new ReadbyteActionHandler(this, loader, cv, pagination, callback, key));
            } else if (action2 != null && "readcomment".equals(action2.getActionName())) { //$NON-NLS-1$
                NdActionHelper.readComment(url, new ReadcommentActionHandler(this, loader, cv, pagination, callback, key));
            }
        }
    }
    
    /**
     * 取消所有pagination
     */
    public void cancelAll() {
        if (futures != null && !futures.isEmpty()) {
            Set entries = futures.entrySet();
            for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (entry != null) {
                    Future future = (Future) entry.getValue();
                    if (future != null && (!future.isCancelled() || !future.isDone())) {
                        // Passing true lets the cancel interrupt a task that is already running.
                        future.cancel(true);
                    }
                }
            }
            // Clearing the map releases the loading lock of every tab, so loadNextPage can start
            // again.
            futures.clear();
        }
    }
}
