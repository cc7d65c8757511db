/*
 * Gathers the text a file request streams back by appending each chunk to a StringBuilder.
 * FileCompleteListener later passes that text to the callback as responseText.
 */
package com.nd.android.pandareader.download;

import com.nd.httpclient.StringListener;

final class FileBodyBuilderListener implements StringListener {
    private final StringBuilder body;
    final NetworkDownloader downloader;

    FileBodyBuilderListener(NetworkDownloader downloader, StringBuilder body) {
        this.downloader = downloader;
        this.body = body;
    }

    @Override
    public final void onString(int sessionId, String data) {
        body.append(data);
    }
}
