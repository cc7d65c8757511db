/*
 * Reacts to the ad version-info download. Either outcome restarts the AdManager update timer. An
 * error also clears the updating state, and a success hands the parsed document on.
 */
package com.nd.android.pandareader.zone;

import org.w3c.dom.Document;

final class AdDocumentCallback extends com.nd.android.pandareader.download.DownloadCallback {
	@Override
	public final void onError(int errno, Exception e) {
		AdManager.startTimer();
		AdManager.resetUpdating();
	}

	@Override
	public final void onSuccess(Object newDoc, String responseText) {
		// The result must be a DOM Document, or this cast throws ClassCastException.
		Document document = (Document) newDoc;
		AdManager.startTimer();
		AdManager.onVersionInfoLoaded(document);
	}

}
