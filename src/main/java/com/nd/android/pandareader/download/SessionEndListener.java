/*
 * Closes an in-memory request session. On status 0 the callback gets the filled Payload and the
 * collected body text; on any other status it gets onError with that status. Afterwards the
 * downloader's cache is reset and the session id released, even when no callback is set.
 */
package com.nd.android.pandareader.download;

import com.nd.httpclient.Payload;
import com.nd.httpclient.StatusListener;

final class SessionEndListener implements StatusListener {
    private final DownloadCallback callback;
    private final Payload data;
    private final StringBuilder body;
    final NetworkDownloader downloader;

    SessionEndListener(NetworkDownloader downloader, DownloadCallback callback, Payload payload, StringBuilder body) {
        this.downloader = downloader;
        this.callback = callback;
        this.data = payload;
        this.body = body;
    }

    @Override
    public final void onStatus(int sessionId, int status) {
        if (callback != null) {
            if (status == 0) {
                callback.onSuccess(data, body.toString());
            } else {
                callback.onError(status, null);
            }
        }
        downloader.resetCache();
        DownloadClient.releaseSession(sessionId);
    }
}
