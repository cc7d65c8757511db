/*
 * Turns the raw bytes of a download into a DOM Document before passing them to the wrapped
 * callback. Errors are forwarded unchanged. On success the bytes are wrapped in a buffered
 * in-memory stream and parsed by NetworkDownloader.parseDocument.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.httpclient.Payload;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;

import org.w3c.dom.Document;

final class DocumentCallback extends DownloadCallback {
    private final DownloadCallback callback;
    final NetworkDownloader downloader;

    DocumentCallback(NetworkDownloader downloader, DownloadCallback callback) {
        this.downloader = downloader;
        this.callback = callback;
    }

    @Override
    public final void onProgress(int progress) {
        super.onProgress(progress);
    }


    @Override
    public final void onError(int error, Exception e) {
        // The wrapped callback is used without a null check, so it must be non-null.
        callback.onError(error, e);
    }

    @Override
    public final void onSuccess(Object response, String responseText) {
        Payload response2 = (Payload) response;
        byte[] data = response2.getData();
        // When data is null, onSuccess is called with a null document, so a waiter still gets a result.
        if (data != null) {
            BufferedInputStream is = new BufferedInputStream(new ByteArrayInputStream(data));
            Document document = null;
            try {
                document = NetworkDownloader.parseDocument(is);
            } catch (Throwable e) {
                LogUtils.error(e);
            }
            callback.onSuccess(document, responseText);
        } else {
            callback.onSuccess(null, responseText);
        }
    }
}
