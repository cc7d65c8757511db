/*
 * Reports client errors on the in-memory request path. Nonzero codes reach the callback and the
 * log with their exception; code 0 reaches neither. Every call ends by resetting the downloader's
 * cache and releasing the session id.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.httpclient.ErrorListener;

final class SessionErrorListener implements ErrorListener {
    private final DownloadCallback callback;
    final NetworkDownloader downloader;

    SessionErrorListener(NetworkDownloader downloader, DownloadCallback callback) {
        this.downloader = downloader;
        this.callback = callback;
    }

    @Override
    public final void onError(int sessionId, int errorCode, Exception e) {
        if (errorCode != 0) {
            if (callback != null) {
                callback.onError(errorCode, e);
            }
            LogUtils.debug("sessionId = "
                    + sessionId + ", errorCode = "
                    + errorCode);
            LogUtils.error(e);
        }
        downloader.resetCache();
        DownloadClient.releaseSession(sessionId);
    }
}
