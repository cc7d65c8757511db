/*
 * Binder client of the chapter-split service. Progress reports are ignored, and the activity
 * unbinds the service when the split finishes, whatever the result code.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.IBinder;

/**
 * The reader's side of the smart chapter split: the split runs in the background without a
 * progress display, and once it has finished the split service is let go.
 */
final class SplitProgressCallback extends SplitClientStub {

	final TextViewerActivity activity;

	SplitProgressCallback(TextViewerActivity textviewer) {
		activity = textviewer;
		// Binder's attachInterface ties this object to the client descriptor, so a local lookup
		// with that descriptor returns it.
		this.attachInterface(this, "com.nd.android.pandareader.bookread.text.SmartSplitChapterClient");
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public void onSplitProgress(int progress) {
	}

	@Override
	public void onSplitFinished(int iResultCode) {
		activity.unbindSplitService();
	}
}
