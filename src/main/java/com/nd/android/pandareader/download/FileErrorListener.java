/*
 * Handles client errors on a file download. A nonzero code is passed to the callback and logged
 * with its exception; code 0 skips both. The cache reset and session release run in every case, so
 * the session is also freed after an error.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.httpclient.ErrorListener;

final class FileErrorListener implements ErrorListener {
    private final DownloadCallback callback;
    final NetworkDownloader downloader;

    FileErrorListener(NetworkDownloader downloader, DownloadCallback callback) {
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
