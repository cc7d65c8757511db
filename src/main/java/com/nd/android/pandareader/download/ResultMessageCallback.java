/*
 * Turns a form post's outcome into a ResultMessage. On success the Integer status becomes the code
 * and the response text is stored as the default url, while any error sets code -9.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareader.common.ResultMessage;

final class ResultMessageCallback extends DownloadCallback {

	final UrlFetcher owner;
	private final ProgressListener listener;
	private final ResultMessage result;

	ResultMessageCallback(UrlFetcher owner, ResultMessage result) {
		this.owner = owner;
		// Always null here, so onProgress runs only the base class behaviour.
		listener = null;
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
		Integer v = (Integer) obj;
		result.setCode(v.intValue());
		result.setDefaultUrl(responseText);
	}
}
