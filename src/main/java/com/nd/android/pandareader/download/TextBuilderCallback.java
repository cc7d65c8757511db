/*
 * Receives the decoded text for readString. A non-null string is appended to the caller's
 * StringBuilder with code 0, and an error or a null string sets code -9 and leaves the builder
 * unchanged.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareader.common.ResultMessage;

final class TextBuilderCallback extends DownloadCallback {

	final UrlFetcher owner;
	private final ProgressListener listener;
	private final StringBuilder sb;
	private final ResultMessage result;

	TextBuilderCallback(UrlFetcher owner, StringBuilder sb,
			ResultMessage result) {
		this.owner = owner;
		// No listener is ever set, so progress reaches only the base class.
		listener = null;
		this.sb = sb;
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
		String text = (String) obj;
		// text can be null after a failed decode; that is reported as an error.
		if (text == null) {
			result.setCode(-9);
			return;
		}
		sb.append(text);
		result.setCode(0);
	}
}
