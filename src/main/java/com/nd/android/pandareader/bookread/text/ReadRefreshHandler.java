/*
 * Restarts playback with startPlayback(false) on every message, whatever its code.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

final class ReadRefreshHandler extends Handler
{
	final TextViewerActivity activity;

	ReadRefreshHandler(TextViewerActivity textviewer)
	{
		super();
		this.activity = textviewer;
	}

	@Override
	public final void handleMessage(final Message msg)
	{
		activity.startPlayback(false);
	}
}
