/*
 * Does the same work for a readcomment action. It deletes the action's cache file and adds the pi
 * and ps values to the URL. It submits the request with a PaginationPullCallback and records the
 * Future in StyleFormLoader.futures under the tab key. That entry blocks another load of the same
 * tab until the callback removes it.
 */
package com.nd.android.pandareader.zone.style;

import android.content.ContentValues;
import android.text.TextUtils;

import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.zone.ndaction.ActionChecker;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdStyleFormData;

import java.io.File;
import java.util.concurrent.Future;

final class ReadcommentActionHandler implements ActionChecker {
    private final NdDataLoader loader;
    private final ContentValues values;
    private final BaseNdData.ExtendPagination pagination;
    private final ExtendPaginationListener callback;
    private final String tabKey;
    
    final StyleFormLoader owner;
    
    ReadcommentActionHandler(StyleFormLoader owner, NdDataLoader loader, ContentValues values, 
            BaseNdData.ExtendPagination pagination, ExtendPaginationListener callback, String tabKey) {
        this.owner = owner;
        this.loader = loader;
        this.values = values;
        this.pagination = pagination;
        this.callback = callback;
        this.tabKey = tabKey;
    }

    @Override
    public boolean handle(int requestId, NdActionLink action) {
        if (loader != null) {
            String filePath = NdDataLoader.buildCacheFilePath(RequestType.ACT, requestId, null,
                    action.getCacheKey());
            // An empty path is skipped, and only an existing plain file is removed, never a
            // directory.
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }

            // The page parameters from loadNextPage are appended by StyleHelper.buildUrl, each one
            // after an ampersand.
            String newUrl = StyleHelper.buildUrl(action.getUrl(), values);
            Future future = loader.submitTask(RequestType.ACT, requestId, newUrl,
                    NdStyleFormData.class, null, filePath, new PaginationPullCallback(owner,
                            pagination, callback, tabKey), true);
            // Until PaginationPullCallback clears this key, loadNextPage treats the tab as busy
            // unless the Future has already completed.
            if (owner.futures != null) {
                owner.futures.put(tabKey, future);
            }
        }
        // Returns true whether or not a request was submitted, including when loader is null.
        return true;
    }

}
