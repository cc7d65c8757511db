/*
 * Runs off the calling thread and talks back only through the action's handler. It reads the
 * action's guidFile, which must be set before start. The handler always gets message 0 from the
 * finally block, even when there is no file or building the Intent fails.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.Intent;
import android.os.Message;

import com.nd.android.pandareader.bookread.ndb.MagazineDispatchActivity;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * Opens the copy of the action's book that is already in the cache folder: the Intent goes to the
 * action's handler (message 2), then the waiting dialog is hidden (message 0).
 */
final class ReadMetaThread extends Thread {
	final ReadMetaNdAction action;
	private final NdActionLink params;

	ReadMetaThread(ReadMetaNdAction action, NdActionLink params) {
		this.action = action;
		this.params = params;
	}

	@Override
	public final void run() {
		try {
			// With no file or no context, only message 0 is sent.
			if (action.guidFile != null && action.getContext() != null) {
				Intent intent = new Intent(action.getContext(), MagazineDispatchActivity.class);
				intent.putExtra("absolutePath", action.guidFile.getAbsolutePath());
				intent.putExtra("key_primeval_url", params.toString());
				Message msg = action.handler.obtainMessage(2, intent);
				action.handler.sendMessage(msg);
			}
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			// Sent after message 2 to the same handler, so the Intent is delivered before the
			// waiting is hidden.
			action.handler.sendEmptyMessage(0);
		}
	}
}
