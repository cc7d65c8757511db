/*
 * Turns a byte response into an XML Document for download(). The raw Payload's bytes are parsed
 * with UrlFetcher.parseDocument, and the result is passed with the response text to the wrapped
 * DownloadCallback. Errors are forwarded unchanged.
 */
package com.nd.android.pandareader.download;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.w3c.dom.Document;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.httpclient.Payload;

final class DocumentParseCallback extends DownloadCallback {

	final UrlFetcher owner;
	private final DownloadCallback listener;

	DocumentParseCallback(UrlFetcher owner, DownloadCallback dlListener) {
		this.owner = owner;
		listener = dlListener;
	}

	@Override
	public final void onProgress(int progress) {
		super.onProgress(progress);
	}

	@Override
	public final void onError(int what, Exception ex) {
		listener.onError(what, ex);
	}

	@Override
	public final void onSuccess(Object obj, String responseText) {
		Payload data = (Payload) obj;
		byte buffer[] = data.getData();
		// With no body, the listener receives a null document, as when parsing fails.
		if (buffer != null) {
			InputStream stream = new BufferedInputStream(
					new ByteArrayInputStream(buffer));
			Document doc = null;
			// Catching Throwable keeps a parse failure from escaping the network callback, and the
			// listener is still notified through onSuccess.
			try {
				doc = UrlFetcher.parseDocument(stream);
			} catch (Throwable ex) {
				LogUtils.error(ex);
			}
			listener.onSuccess(doc, responseText);
		} else {
			listener.onSuccess(null, responseText);
		}
	}
}
