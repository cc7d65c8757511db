/*
 * UI-thread end of the chapter purchase download. It always clears the waiting state first, then
 * either opens the saved chapter or shows a short toast on failure.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nd.android.pandareader_ssj.R;

/**
 * Takes what DownloadListener reports from the chapter purchase download, on the UI thread: 0 the
 * bought chapter is saved (obj is its local path) and is opened at its start, 1 the download
 * failed (obj is the message, or null).
 */
final class DownloadHandler extends Handler {

	final TextViewerActivity activity;

	DownloadHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// The wait ends before the switch, so every message, even one with an unknown code, clears
		// the waiting state in both the activity and the text view.
		activity.hideWaiting();
		if (activity.textDraw != null) {
			activity.textDraw.setWaiting(false);
		}
		switch (msg.what) {
		case 0:
			// obj must be the String path; it is cast without a check.
			activity.openTextFile((String) msg.obj, null, false, -2, 0);
			break;
		case 1:
			String message = (String) msg.obj;
			// A null text falls back to the download_fail string, while an empty text is shown as
			// an empty toast.
			Toast.makeText(activity, message != null ? message : activity.getString(R.string.download_fail),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
