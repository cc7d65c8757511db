/*
 * Ends a file download session. Status 0 reports success with Integer 0 and the collected body
 * text; any other status is reported through onError. In every case it then resets the
 * downloader's cache and releases the session id, even with no callback.
 */
package com.nd.android.pandareader.download;

import com.nd.httpclient.StatusListener;

final class FileCompleteListener implements StatusListener {
    private final DownloadCallback callback;
    private final StringBuilder body;
    final NetworkDownloader downloader;

    FileCompleteListener(NetworkDownloader downloader, DownloadCallback callback, StringBuilder body) {
        this.downloader = downloader;
        this.callback = callback;
        this.body = body;
    }

    @Override
    public final void onStatus(int sessionId, int status) {
        if (callback != null) {
            if (status == 0) {
                callback.onSuccess(Integer.valueOf(0), body.toString());
            } else {
                callback.onError(status, null);
            }
        }
        downloader.resetCache();
        DownloadClient.releaseSession(sessionId);
    }
}
