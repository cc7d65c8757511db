/*
 * Handler that finishes the text viewer kept in NdbType1OnlineActivity's static field, then clears
 * that field.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.os.Handler;
import android.os.Message;

/**
 * Finishes the text reader that was kept open while the next chapter's viewer started.
 */
final class ViewerFinishHandler extends Handler {
	final NdbType1OnlineActivity activity;

	ViewerFinishHandler(NdbType1OnlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Every message does this, whatever its what; clearTextViewer runs even when textViewer
		// was already null.
		if (NdbType1OnlineActivity.textViewer != null) {
			NdbType1OnlineActivity.textViewer.finish();
		}
		NdbType1OnlineActivity.clearTextViewer();
	}
}
