/*
 * Checks the HTTP status on the in-memory request path. A 2xx status with a callback present
 * returns at once. A 4xx or 5xx status reports error -9 to the callback. Anything else, such as
 * 3xx, or 2xx with no callback, is only logged.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareaderlib.util.LogUtils;

final class FileHttpStatusListener extends HttpSessionListener {
    final NetworkDownloader downloader;
    private final DownloadCallback callback;

    FileHttpStatusListener(NetworkDownloader downloader, String url, DownloadCallback callback) {
        super(url);
        this.downloader = downloader;
        this.callback = callback;
    }

    @Override
    public final void onHttpStatus(int sessionId, int httpStatus) {
        if (httpStatus >= 200 && httpStatus < 300 && callback != null) {
            return;
        }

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
