/*
 * Sits between a UrlFetcher request and its callback. It turns the raw Payload bytes into a string
 * before passing success on, and passes errors on unchanged. A null callback turns every event
 * into a no-op.
 */
package com.nd.android.pandareader.download;

import android.text.TextUtils;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.httpclient.Payload;

/**
 * Decodes the payload bytes into a string and passes it on. An empty charset falls back to UTF-8.
 */
final class UrlStringDecodeCallback extends DownloadCallback {

	final UrlFetcher owner;
	private final String charset;
	private final DownloadCallback listener;

	/**
	 * A null or empty charset means UTF-8 is used when the bytes are decoded.
	 */
	UrlStringDecodeCallback(UrlFetcher owner, String charset,
			DownloadCallback dlListener) {
		this.owner = owner;
		this.charset = charset;
		listener = dlListener;
	}

	@Override
	public final void onError(int what, Exception ex) {
		if (listener != null) {
			listener.onError(what, ex);
		}
	}

	@Override
	public final void onSuccess(Object obj, String responseText) {
		// The result must be a Payload; any other object fails this cast.
		Payload data = (Payload) obj;
		byte buffer[] = data.getData();
		String strData = null;
		if (buffer != null) {
			try {
				// An unsupported charset is logged and yields a null string, which is still
				// delivered as success.
				strData = new String(buffer, !TextUtils.isEmpty(charset)
						? charset
						: "UTF-8");
			} catch (Exception ex) {
				LogUtils.error(ex);
			}
		}
		// Success is forwarded even when buffer was null.
		if (listener != null) {
			listener.onSuccess(strData, responseText);
		}
	}
}
