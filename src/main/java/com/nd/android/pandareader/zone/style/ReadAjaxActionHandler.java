/*
 * Runs a parsed readajax action. It works out the action's cache file path, deletes that file
 * first when deleteCache is set, then submits the request to NdDataLoader. The request carries a
 * FormPullCallback that applies the response to the target view, using the bundle given here.
 */
package com.nd.android.pandareader.zone.style;

import android.os.Bundle;
import android.view.View;

import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.zone.ndaction.ActionFilter;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.netprotocol.NdStyleFormData;

import java.io.File;

final class ReadAjaxActionHandler implements ActionFilter {
    
    private final NdDataLoader loader;
    private final boolean deleteCache;
    private final View view;
    private final Bundle bundle;
    
    ReadAjaxActionHandler(NdDataLoader loader, boolean deleteCache, View view, Bundle bundle) {
        this.loader = loader;
        this.deleteCache = deleteCache;
        this.view = view;
        this.bundle = bundle;
    }

    @Override
    public boolean handle(int effectId, NdActionLink action) {
        if (loader != null) {
            // The path is built from effectId and the action's cache key, and the same path is
            // handed to submitTask below; action must not be null.
            String filePath = NdDataLoader.buildCacheFilePath(RequestType.ACT, effectId, null,
                    action.getCacheKey());
            if (deleteCache) {
                // The result of delete is ignored, so a missing file is not treated as an error.
                new File(filePath).delete();
            }

            String url = UrlUtils.normalizeUrl(action.getUrl());
            loader.submitTask(RequestType.ACT, effectId, url, NdStyleFormData.class, null,
                    filePath, new FormPullCallback(this, view, bundle), true);
        }
        // Returns false in every case, including when loader is null and nothing was submitted.
        return false;
    }

}
