/*
 * Collects a whole response body for fetchBytes. On success the downloaded Payload's bytes are
 * copied into the caller's Payload and the ResultMessage code becomes 0. On any error the code
 * becomes -9 and no bytes are copied. Progress values are also passed to the optional listener.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.httpclient.Payload;

final class BufferedBytesCallback extends DownloadCallback {

	final UrlFetcher owner;
	private final ProgressListener listener;
	private final Payload p;
	private final ResultMessage result;

	BufferedBytesCallback(UrlFetcher owner,
			ProgressListener listener, Payload p, ResultMessage result) {
		this.owner = owner;
		this.listener = listener;
		this.p = p;
		this.result = result;
	}

	@Override
	public final void onProgress(int progress) {
		super.onProgress(progress);
		if (listener != null) {
			listener.onProgress(progress);
		}
	}

	@Override
	public final void onError(int what, Exception ex) {
		result.setCode(-9);
	}

	@Override
	public final void onSuccess(Object obj, String responseText) {
		Payload data = (Payload) obj;
		p.setData(data.getData());
		result.setCode(0);
	}
}
