/*
 * Runs downloads through the HTTP client, either into memory or into a file, and adds blocking
 * wrappers over both. Each request builds a ResultHandler on DownloadClient's looper and attaches
 * five listeners: connect status, HTTP status, body text, session end and error. The in-memory
 * path gives SessionEndListener a Payload and a body builder. The file path writes to a resolved
 * path and registers it with trackTarget. The blocking methods create a ResultMessage at -90 and
 * pass it to a callback that sets 0 or -9. They then call waitForResult and read the outcome.
 */
package com.nd.android.pandareader.download;

import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.httpclient.NetworkClient;
import com.nd.httpclient.Payload;
import com.nd.httpclient.ResultHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.w3c.dom.Document;

public final class NetworkDownloader extends DownloadClient {

    protected NetworkDownloader() {
    }

    @Override
    public final void download(String url, DownloadCallback callback) {
        // The caller's callback gets a parsed Document instead of raw bytes, because
        // DocumentCallback parses the Payload first.
        DocumentCallback callback2 = new DocumentCallback(this, callback);
        downloadWithCallback(url, callback2);
    }

    @Override
    public final void downloadTo(String url, String filePath, DownloadCallback callback) {
        downloadWithRetry(url, filePath, false, callback, -1);
    }

    private void downloadWithCallback(String url, DownloadCallback callback) {
        // An empty or null url throws NullPointerException before any listener or request is
        // created.
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("URL is null");
        }

        LogUtils.info("url: " + url);
        Payload payload = new Payload();
        StringBuilder body = new StringBuilder();

        // Listeners are dispatched on DownloadClient's looper. The synchronous wrappers therefore
        // must not wait on that same thread, or they never wake.
        ResultHandler handler = new ResultHandler(DownloadClient.getLooper());
        // All five listeners share this call's callback. The body builder is shared by
        // BodyBuilderListener, which fills it, and SessionEndListener, which passes its contents
        // on as responseText.
        handler.setProgressListener(new FileConnectListener(this, callback));
        handler.setResponseListener(new FileHttpStatusListener(this, url, callback));
        handler.setStringListener(new BodyBuilderListener(this, body));
        handler.setStatusListener(new SessionEndListener(this, callback, payload, body));
        handler.setErrorListener(new SessionErrorListener(this, callback));
        // The timeouts are set on NetworkClient.getInstance() just before sending, so each request
        // uses this downloader's current values.
        NetworkClient.getInstance().setTimeout((long) getRetryCount());
        NetworkClient.getInstance().setConnectTimeout(getConnectTimeout());
        NetworkClient.getInstance().setReadTimeout(getReadTimeout());
        NetworkClient.getInstance().sendRequest(url, payload, getHeaders(), handler, ApplicationInit.appContext);
    }

    @Override
    public final void downloadWithRetry(String url, String filePath, boolean addSig, DownloadCallback callback, int retryCount) {
        StringBuilder body = new StringBuilder();

        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("URL is null");
        }
        // The decoded path is resolved by StoragePaths with an argument of 20 * 1024 * 1024 =
        // 20971520. From here on, that resolved path, not filePath, is used for both the file and
        // the request.
        String resolvedPath = StoragePaths.resolveFilePath(ReaderUtils.decodeString(filePath), 20 * 1024 * 1024L);
        File file=new File(resolvedPath);
        // Parent directories are created only when the target file does not exist yet.
        if(!file.exists())
        	file.getParentFile().mkdirs();

        LogUtils.info("url: " + url);
        LogUtils.info("FilePath: " + filePath);

        ResultHandler handler = new ResultHandler(DownloadClient.getLooper());
        handler.setProgressListener(new ConnectListener(this, callback));
        handler.setResponseListener(new HttpStatusListener(this, url, callback));
        handler.setStringListener(new FileBodyBuilderListener(this, body));
        handler.setStatusListener(new FileCompleteListener(this, callback, body));
        handler.setErrorListener(new FileErrorListener(this, callback));
        NetworkClient.getInstance().setTimeout((long) getRetryCount());
        NetworkClient.getInstance().setConnectTimeout(getConnectTimeout());
        NetworkClient.getInstance().setReadTimeout(getReadTimeout());
        // The value returned by sendRequestWithFlag is passed to trackTarget together with the
        // resolved path.
        DownloadClient.trackTarget(NetworkClient.getInstance().sendRequestWithFlag(url, resolvedPath, addSig, getHeaders(), handler, ApplicationInit.appContext), resolvedPath);
    }


    private InputStream openBufferedStream(String url) {
        byte[] data = fetchBytesWithListener(url, null);
        if (data != null) {
            InputStream is = new ByteArrayInputStream(data);
            return new BufferedInputStream(is);
        }

        return null;
    }

    @Override
    public final InputStream openStream(String url) {
        return openBufferedStream(url);
    }

    @Override
    public final byte[] readBytes(String url, int retryCount) {
        return fetchBytesWithListener(url, null);
    }

    public final byte[] fetchBytesWithListener(String url, ProgressListener listener) {
        Payload payload = new Payload();
        // -90 is the starting code, and ByteArrayCallback replaces it with 0 or -9. Example: an
        // HTTP 404 reaches FileHttpStatusListener, which calls onError(-9). The code becomes -9,
        // and the Payload still holds what it had when created.
        ResultMessage result = new ResultMessage(-90);

        ByteArrayCallback callback1 = new ByteArrayCallback(this, listener, payload, result);
        this.downloadWithCallback(url, callback1);

        // The payload is read only after waitForResult returns for this ResultMessage.
        waitForResult(result);
        return payload.getData();
    }

    @Override
    public final String readString(String url, int retryCount) {
        StringBuilder sb = new StringBuilder();
        ResultMessage msg = new ResultMessage(-90);
        // Decoding happens in two steps. StringDecodeCallback turns the bytes into a UTF-8 string,
        // then StringResultCallback appends it to sb and sets msg. If decoding yields null, sb
        // stays empty and msg becomes -9.
        StringResultCallback callback = new StringResultCallback(this, sb, msg);
        this.downloadWithCallback(url, new StringDecodeCallback(this, "UTF-8", callback));

        waitForResult(msg);
        return sb.toString();
    }

    @Override
    public final Document readDocument(String url) {
        return parseDocument(openBufferedStream(url));
    }

    @Override
    public final ResultMessage postForm(String url, String targetFile) {
        return postFormWithRetry(url, targetFile, false, -1);
    }

    @Override
    public final ResultMessage postFormWithRetry(String url, String targetFile, boolean md5CheckEnable, int retryCount) {
        // md5CheckEnable is passed on as the addSig flag of downloadWithRetry.
        return downloadFileSyncWithListener(url, targetFile, md5CheckEnable, null);
    }

    public final ResultMessage downloadFileSyncWithListener(String url, String targetFile, boolean md5CheckEnable, ProgressListener listener) {
        ResultMessage result = new ResultMessage(-90);

        ResultCallback callback1 = new ResultCallback(this, listener, result);
        // resetRetryCount runs both before the request and after the wait, so each call starts
        // from the reset value and leaves it behind.
        resetRetryCount();
        this.downloadWithRetry(url, targetFile, md5CheckEnable, callback1, -1);

        waitForResult(result);
        resetRetryCount();
        // On success the code is the Integer 0 from FileCompleteListener. On error it is -9.
        return result;
    }
}
