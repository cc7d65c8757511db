/*
 * Checks the HTTP status for file downloads and logs every status on arrival. A status from 200 to
 * 299 returns with no further action when a callback exists. 4xx and 5xx become error -9, and
 * other codes are logged a second time.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareaderlib.util.LogUtils;

final class HttpStatusListener extends HttpSessionListener {
    private final DownloadCallback callback;
    final NetworkDownloader downloader;

    HttpStatusListener(NetworkDownloader downloader, String url, DownloadCallback callback) {
        super(url);
        this.downloader = downloader;
        this.callback = callback;
    }

    @Override
    public final void onHttpStatus(int sessionId, int httpStatus) {
        LogUtils.debug("sessionId=" + sessionId + ",httpStatus=" + httpStatus);
        if (httpStatus >= 200 && httpStatus < 300 && callback != null) {
            return;
        }

        // Integer division picks the status class. For example, 404 / 100 is 4 and 503 / 100 is 5,
        // while 302 / 100 is 3 and goes to the log.
        if (httpStatus / 100 == 4 || httpStatus / 100 == 5) {
            if (callback != null) {
                callback.onError(-9, null);
            }
        } else {
            LogUtils.debug("sessionId = "
                    + sessionId + ", httpStatus = "
                    + httpStatus);
        }
    }
}
