/*
 * Maps connect-status reports on the in-memory request path to the callback. Status 0 forwards the
 * session id as progress. Any other value is logged and passed to onError with no exception.
 */
package com.nd.android.pandareader.download;

import com.nd.httpclient.ProgressListener;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.net.http.ConnectStatusListener;

final class FileConnectListener implements ProgressListener {
    private final DownloadCallback callback;
    final NetworkDownloader downloader;

    FileConnectListener(NetworkDownloader downloader, DownloadCallback callback) {
        this.downloader = downloader;
        this.callback = callback;
    }

    @Override
    public final void onProgress(int sessionId, int connectStatus) {
        if (connectStatus == 0) {
            if (callback != null) {
                // The session id is what arrives as progress, so a progress listener further down
                // the chain sees that number.
                callback.onProgress(sessionId);
            }
        } else {
            LogUtils.debug("sessionId = "
                    + sessionId + ", connectStatus = "
                    + connectStatus);
            if (callback != null) {
                callback.onError(connectStatus, null);
            }
        }
    }
}
