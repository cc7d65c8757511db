/*
 * Ends a blocking byte download. It copies the received bytes into the caller's Payload and
 * records the outcome in a ResultMessage: 0 on success, -9 on any error. Progress is passed on to
 * an optional listener.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.httpclient.Payload;

final class ByteArrayCallback extends DownloadCallback {
    private final Payload data;
    private final ResultMessage result;
    private final ProgressListener progressListener;
    final NetworkDownloader downloader;

    ByteArrayCallback(NetworkDownloader downloader, ProgressListener progressListener, Payload data, ResultMessage result) {
        this.downloader = downloader;
        this.progressListener = progressListener;
        this.data = data;
        this.result = result;
    }

    @Override
    public final void onProgress(int progress) {
        super.onProgress(progress);
        if (progressListener != null) {
            progressListener.onProgress(progress);
        }
    }

    @Override
    public final void onError(int error, Exception e) {
        // Every error becomes -9. The specific code and exception are not kept, and the Payload is
        // left without new data.
        result.setCode(-9);
    }

    @Override
    public final void onSuccess(Object response, String responseText) {
        Payload response2 = (Payload) response;
        this.data.setData(response2.getData());
        result.setCode(0);
    }
}
