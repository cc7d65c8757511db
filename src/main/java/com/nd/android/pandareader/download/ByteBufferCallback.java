/*
 * Copies a finished response's bytes into a Payload held by fetchDocument and records the outcome
 * in a ResultMessage, 0 on success and -9 on error, so that fetchDocument can read those bytes
 * after waitForResult.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.httpclient.Payload;

final class ByteBufferCallback extends DownloadCallback {

	final UrlFetcher owner;
	private final Payload buffer;
	private final ResultMessage result;

	ByteBufferCallback(UrlFetcher owner, Payload buffer,
			ResultMessage result) {
		this.owner = owner;
		this.buffer = buffer;
		this.result = result;
	}

	@Override
	public final void onError(int what, Exception ex) {
		result.setCode(-9);
	}

	@Override
	public final void onSuccess(Object obj, String responseText) {
		Payload data = (Payload) obj;
		buffer.setData(data.getData());
		result.setCode(0);
	}
}
