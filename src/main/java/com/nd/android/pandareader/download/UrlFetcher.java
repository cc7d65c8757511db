/*
 * Sends HTTP requests through the NetworkClient instance and turns the responses into bytes, text,
 * XML Documents, files or status codes. Each request builds a ResultHandler wired with new
 * listener objects. These append text chunks to a StringBuilder, route statuses and errors to a
 * DownloadCallback, and reset the cache and release the session when done. Blocking methods create
 * a ResultMessage starting at -90 that a callback overwrites with 0 or -9. They then call
 * waitForResult on it and read the collected data. Timeouts are set on the client just before each
 * send.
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
import java.io.InputStream;

import org.w3c.dom.Document;

public final class UrlFetcher extends DownloadClient {

	protected UrlFetcher() {
		super();
	}

	/**
	 * Shared path for download, fetchBytes and readString. It sends url with the getResponseBody()
	 * bytes and fills a fresh Payload and StringBuilder that ResponseCompletionListener hands to l
	 * at the end. A timeoutMillis of 0 or less falls back to getReadTimeout(), while 5000 sets a
	 * 5000 ms read timeout.
	 */
	private void executeRequest(String url, DownloadCallback l, int timeoutMillis) {
		// An empty url is folded into null, so empty and null both throw the same
		// NullPointerException before any listener is built.
		if (TextUtils.isEmpty(url)) {
			url = null;
		}
		if (url == null) {
			throw new NullPointerException("URL is null");
		}
		LogUtils.info("url: " + url);
		Payload p = new Payload();
		StringBuilder sb = new StringBuilder();
		ResultHandler handler = new ResultHandler(DownloadClient.getClient());
		handler.setProgressListener(new RequestConnectStatusListener(this, l));
		handler.setResponseListener(new RequestHttpStatusListener(this, url, l));
		handler.setStringListener(new StringAppender(this, sb));
		handler.setStatusListener(new ResponseCompletionListener(this, l, p, sb));
		handler.setErrorListener(new RequestErrorListener(this, l));
		handler.setConnectListener(new NoOpProgressListener(this));
		NetworkClient.getInstance().setTimeout(getRetryCount());
		NetworkClient.getInstance().setConnectTimeout(getConnectTimeout());
		NetworkClient.getInstance().setReadTimeout(
				timeoutMillis <= 0 ? getReadTimeout() : timeoutMillis);
		NetworkClient.getInstance().sendRequestWithBytes(url, getResponseBody(),
				p, getHeaders(), handler, ApplicationInit.appContext);
	}

	/**
	 * Blocks on fetchBytes with the default timeout and no progress listener, and returns null
	 * instead of a stream when no bytes came back.
	 */
	private InputStream fetchStream(String url) {
		byte[] data = fetchBytes(url, -1, null);
		return data != null
				? new BufferedInputStream(new ByteArrayInputStream(data))
				: null;
	}

	@Override
	public final ResultMessage postForm(String url, String form) {
		return postFormWithRetry(url, form, false, -1);
	}

	@Override
	public final ResultMessage postFormWithRetry(String url, String form,
			boolean post, int timeoutMillis) {
		// Posts through downloadWithRetry with form in the path argument. On success
		// TextCompletionListener passes Integer 0, so the code becomes 0 and the response text
		// becomes the default url. A failure gives -9, and if no callback runs the code stays -90.
		ResultMessage result = new ResultMessage(-90);
		downloadWithRetry(url, form, post, new ResultMessageCallback(this, result),
				timeoutMillis);
		waitForResult(result);
		return result;
	}

	@Override
	public final InputStream openStream(String url) {
		return fetchStream(url);
	}

	/**
	 * The response lands in p2, and CompletionWithCallbackListener hands p2 to the
	 * ByteBufferCallback. That callback copies the bytes into p and sets result, and after
	 * waitForResult p is parsed. listener may be null, and when it is given it sees status,
	 * completion, failure and cancel events.
	 */
	public final Document fetchDocument(String url, String body,
			FetchListener listener) {
		Payload p = new Payload();
		ResultMessage result = new ResultMessage(-90);
		ByteBufferCallback l = new ByteBufferCallback(this, p, result);
		if (TextUtils.isEmpty(url)) {
			url = null;
		}
		if (url == null) {
			throw new NullPointerException("URL is null");
		}
		LogUtils.info("url: " + url);
		Payload p2 = new Payload();
		StringBuilder sb = new StringBuilder();
		ResultHandler handler = new ResultHandler(DownloadClient.getClient());
		handler.setProgressListener(new LoggingConnectStatusListener(this, l));
		handler.setResponseListener(new LoggingHttpStatusListener(this, url, l));
		handler.setStringListener(new ContentAppender(this, sb));
		handler.setStatusListener(new CompletionWithCallbackListener(this,
				listener, l, p2, sb));
		handler.setErrorListener(new ErrorWithCallbackListener(this, listener,
				l));
		handler.setConnectListener(new ProgressForwardListener(this, listener));
		// Only this path installs a cancel listener, and FinishListener turns a cancel into result
		// -9 through ByteBufferCallback.
		handler.setCancelListener(new FinishListener(this, l, listener));
		NetworkClient.getInstance().setTimeout(getRetryCount());
		NetworkClient.getInstance().setConnectTimeout(getConnectTimeout());
		NetworkClient.getInstance().setReadTimeout(getReadTimeout());
		int sessionId = NetworkClient.getInstance().sendRequestWithBody(url,
				body, p2, getHeaders(), handler, ApplicationInit.appContext);
		// The session id and handler reach the caller before waitForResult, while the request may
		// still be running.
		if (listener != null) {
			listener.onResult(sessionId, handler);
		}
		waitForResult(result);
		byte[] data = p.getData();
		InputStream stream = data != null
				? new BufferedInputStream(new ByteArrayInputStream(data))
				: null;
		return parseDocument(stream);
	}

	@Override
	public final void download(String url, DownloadCallback listener) {
		// Nothing waits here, and the parsed Document, or null, reaches listener through
		// DocumentParseCallback.
		executeRequest(url, new DocumentParseCallback(this, listener), -1);
	}

	@Override
	public final void downloadTo(String url, String path,
			DownloadCallback listener) {
		downloadWithRetry(url, path, false, listener, -1);
	}

	@Override
	public final void downloadWithRetry(String url, String path,
			boolean resume, DownloadCallback l, int timeoutMillis) {
		StringBuilder sb = new StringBuilder();
		if (TextUtils.isEmpty(url)) {
			url = null;
		}
		if (url == null) {
			throw new NullPointerException("URL is null");
		}
		String realPath = ReaderUtils.decodeString(path);
		realPath = StoragePaths.resolveWritePath(realPath);
		ResultHandler handler = new ResultHandler(DownloadClient.getClient());
		handler.setProgressListener(new ConnectStatusCallback(this, l));
		handler.setResponseListener(new UrlHttpStatusListener(this, url, l));
		handler.setStringListener(new TextAppender(this, sb));
		handler.setStatusListener(new TextCompletionListener(this, l, sb));
		handler.setErrorListener(new ErrorCleanupListener(this, l));
		handler.setConnectListener(new NoOpCompletionListener(this));
		NetworkClient.getInstance().setTimeout(getRetryCount());
		NetworkClient.getInstance().setConnectTimeout(getConnectTimeout());
		NetworkClient.getInstance().setReadTimeout(
				timeoutMillis <= 0 ? getReadTimeout() : timeoutMillis);
		NetworkClient.getInstance().sendRequestWithBytesAndType(url,
				getResponseBody(), realPath, getHeaders(), handler,
				ApplicationInit.appContext);
	}

	@Override
	public final byte[] readBytes(String url, int timeoutMillis) {
		return fetchBytes(url, timeoutMillis, null);
	}

	public final byte[] fetchBytes(String url, int timeoutMillis,
			ProgressListener progressListener) {
		// Bytes are copied into p only on success, so after an error the value returned is
		// whatever a new Payload holds.
		Payload p = new Payload();
		ResultMessage result = new ResultMessage(-90);
		executeRequest(url, new BufferedBytesCallback(this, progressListener, p,
				result), timeoutMillis);
		waitForResult(result);
		return p.getData();
	}

	@Override
	public final String readString(String url, int timeoutMillis) {
		// UrlStringDecodeCallback decodes with UTF-8 before TextBuilderCallback sees the text. On
		// any failure the builder stays empty, and an empty string is returned, never null.
		StringBuilder sb = new StringBuilder();
		ResultMessage result = new ResultMessage(-90);
		TextBuilderCallback l = new TextBuilderCallback(this, sb, result);
		executeRequest(url, new UrlStringDecodeCallback(this, "UTF-8", l),
				timeoutMillis);
		waitForResult(result);
		return sb.toString();
	}

	@Override
	public final Document readDocument(String url) {
		return parseDocument(fetchStream(url));
	}
}
