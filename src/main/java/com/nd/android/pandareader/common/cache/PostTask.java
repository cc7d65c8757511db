/*
 * Runs one POST on the executor through NdDataLoader.post. It uses fixed request code 7001, no
 * cache path and no flag, so listeners receive requestId 7001 with a null flag and the response is
 * never written to the cache.
 */
package com.nd.android.pandareader.common.cache;

import java.util.concurrent.Callable;

final class PostTask implements Callable {
    PostTask(NdDataLoader owner, RequestType requestType, String requestString, Class dataCls, PullListener listener, byte[] params) {
        this.owner = owner;
        this.requestType = requestType;
        this.requestCode = 7001;
        this.requestString = requestString;
        this.dataCls = dataCls;
        this.cacheFilePath = null;
        this.flag = null;
        this.listener = listener;
        this.params = params;
    }

    final NdDataLoader owner;

    private final RequestType requestType;

    private final Class dataCls;

    private final int requestCode;

    private final String requestString;

    private final String cacheFilePath;

    private final RequestFlag flag;

    private final PullListener listener;
    
    private final byte[] params;

    @Override
    public final Object call() {
        return owner.post(requestType, requestCode, requestString, dataCls, flag, cacheFilePath, listener, params);
    }
}
