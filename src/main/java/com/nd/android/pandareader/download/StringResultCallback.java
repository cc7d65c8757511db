/*
 * Final step of readString. It appends the decoded text to the caller's StringBuilder and sets the
 * ResultMessage to 0. On an error or a null string it sets -9 instead.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareader.common.ResultMessage;

final class StringResultCallback extends DownloadCallback {
    private final StringBuilder build;
    private final ProgressListener progressListener;
    private final ResultMessage result;
    final NetworkDownloader downloader;

    StringResultCallback(NetworkDownloader downloader, StringBuilder builder, ResultMessage result) {
        this.downloader = downloader;
        // No progress listener is ever set here, so onProgress only reaches the base class.
        this.progressListener = null;
        this.build = builder;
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
    public final void onError(int status, Exception e) {
        result.setCode(-9);
    }

    @Override
    public final void onSuccess(Object response, String responseText) {
        // The response must be a String, as StringDecodeCallback passes it.
        String res = (String) response;
        // A null string from a failed decode is reported as an error.
        if (res == null) {
            result.setCode(-9);
            return;
        }
        build.append(res);
        result.setCode(0);
    }
}
