/*
 * Decodes downloaded bytes into a String and hands it to the next callback, while forwarding
 * errors unchanged. An empty or null charset falls back to UTF-8.
 */
package com.nd.android.pandareader.download;

import android.text.TextUtils;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.httpclient.Payload;

final class StringDecodeCallback extends DownloadCallback {
    private final String charset;
    private final DownloadCallback lastCallback;
    final NetworkDownloader downloader;

    StringDecodeCallback(NetworkDownloader downloader, String charset, DownloadCallback lastCallback) {
        this.downloader = downloader;
        this.charset = charset;
        this.lastCallback = lastCallback;
    }

    @Override
    public final void onError(int status, Exception e) {
        if (this.lastCallback != null) {
            this.lastCallback.onError(status, e);
        }
    }

    @Override
    public final void onSuccess(Object response, String responseText) {
        // The response must be a Payload, as SessionEndListener delivers it.
        Payload response2 = (Payload) response;
        byte[] data = response2.getData();
        String value = null;
        // Null data or an unsupported charset leaves value null. The failure is only logged, and
        // lastCallback still gets onSuccess with null, which StringResultCallback turns into -9.
        if (data != null) {
            try {
                if (TextUtils.isEmpty(charset)) {
                    value = new String(data, "UTF-8");
                } else {
                    value = new String(data, charset);
                }
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }

        if (lastCallback != null) {
            lastCallback.onSuccess(value, responseText);
        }
    }
}
