/*
 * Collects the text chunks of an in-memory request by appending each one, in arrival order, to a
 * StringBuilder that SessionEndListener later hands on as responseText.
 */
package com.nd.android.pandareader.download;

import com.nd.httpclient.StringListener;

final class BodyBuilderListener implements StringListener {
    private final StringBuilder body;
    final NetworkDownloader downloader;

    BodyBuilderListener(NetworkDownloader downloader, StringBuilder body) {
        this.downloader = downloader;
        this.body = body;
    }

    @Override
    public final void onString(int sessionId, String data) {
        body.append(data);
    }
}
