/*
 * Records the outcome of a file download in a ResultMessage. onError sets -9 whatever the error
 * was. onSuccess stores the Integer response as the code. Progress is forwarded to an optional
 * listener.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareader.common.ResultMessage;

final class ResultCallback extends DownloadCallback {
    private final ResultMessage result;
    private final ProgressListener progressListener;
    final NetworkDownloader downloader;

    ResultCallback(NetworkDownloader downloader, ProgressListener progressListener, ResultMessage result) {
        this.downloader = downloader;
        this.progressListener = progressListener;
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
        result.setCode(-9);
    }

    @Override
    public final void onSuccess(Object response, String responseText) {
        // The response must be an Integer, as FileCompleteListener passes Integer 0. Any other
        // type throws ClassCastException.
        Integer res = (Integer) response;

        result.setCode(res);
        // The body text passed as responseText is stored as the default URL.
        result.setDefaultUrl(responseText);
    }
}
