/*
 * Runs one pull on the loader's executor. It reads any cached response for the request and decides
 * from the request type how long that copy stays fresh. When caching applies, it posts the copy to
 * the loader's handler; it then fetches from the network when the copy is missing, stale or
 * bypassed. The generation read at the start stamps every message, so a cancel made meanwhile
 * makes the handler drop them and keeps a fetch from starting.
 */
package com.nd.android.pandareader.common.cache;

import com.nd.netprotocol.SuperByteNdData;

import java.io.File;
import java.util.concurrent.Callable;

final class CachedLoadTask implements Callable {
    CachedLoadTask(NdDataLoader owner, RequestType requestType, Class dataCls, String cacheFilePath, boolean fetchDirectly, int requestCode, RequestFlag flag, PullListener listener, String requestString) {
        this.owner = owner;
        this.requestType = requestType;
        this.dataCls = dataCls;
        this.cacheFilePath = cacheFilePath;
        this.fetchDirectly = fetchDirectly;
        this.requestCode = requestCode;
        this.flag = flag;
        this.listener = listener;
        this.requestString = requestString;
    }

    final NdDataLoader owner;

    private final RequestType requestType;

    private final Class dataCls;

    private final String cacheFilePath;

    private final boolean fetchDirectly;

    private final int requestCode;

    private final RequestFlag flag;

    private final PullListener listener;

    private final String requestString;

    @Override
    public final Object call() {
        // Captured before any work; compared again before fetching and sent as arg1 so
        // NdDataLoader.handleMessage can discard results from before a cancel.
        final int gen = owner.generation;
        Object result = owner.parseResponse(requestType, dataCls, cacheFilePath);
        long cacheTimeSpan;
        boolean fetchRequired = true;
        if (result == null) fetchRequired = true;
        else {
            // Freshness span in milliseconds. ACT takes the response's nextUpdateTimeSpan in
            // seconds, so 30 becomes 30000, and zero or less means no caching. QT keeps ten
            // minutes, and DOM gets 0.
            if (requestType == RequestType.ACT) cacheTimeSpan = ((SuperByteNdData)result).nextUpdateTimeSpan > 0 ? ((SuperByteNdData)result).nextUpdateTimeSpan * 1000 : 0;
            else if (requestType == RequestType.QT) cacheTimeSpan = 600000L;
            else cacheTimeSpan = 0L;

            // fetchDirectly forces a network call even when the cached copy is still fresh.
            if (fetchDirectly) fetchRequired = true;
            else fetchRequired = owner.isExpired(cacheFilePath, cacheTimeSpan);
            
            // deliver the cached copy first; otherwise the cache file is dropped
            if (!fetchDirectly && (cacheTimeSpan != 0L)) {
                owner.obtainMessage(NdDataLoader.MSG_DATA_PULLED, gen, 1, new LoadMessage(requestType, requestCode, result, flag, listener)).sendToTarget();
            } else {
                new File(cacheFilePath).delete();
            }
        }

        // If a cancel bumped the generation meanwhile, no network call is made and the cached
        // result, possibly null, is returned to the Future instead.
        return fetchRequired && gen == owner.generation ? owner.fetch(requestType, requestCode, requestString, dataCls, flag, cacheFilePath, listener) : result;
    }
}
