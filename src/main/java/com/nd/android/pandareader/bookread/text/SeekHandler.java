/*
 * ProgressSeekListener sends message 3326 300 ms after a drag ends. The page is read into a
 * PagePosition with fillReadPosition and pushed into the text config's history with pushAndSeek.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * Message 3326, sent shortly after a jump to a position, records the page the jump landed on as the
 * history's current entry and brings the back and forward history buttons up to date.
 */
final class SeekHandler extends Handler {

	final TextViewerActivity activity;

	SeekHandler(TextViewerActivity textviewer) {
		super();
		activity = textviewer;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 3326:
			// the jump dropped the pages: the page landed on is recorded once it is laid out
			if (activity.textDraw != null && activity.textDraw.isContentEmpty()) {
				// While the content is still empty, the message is posted again every 300 ms until
				// text is present.
				sendEmptyMessageDelayed(3326, 300L);
			} else if (activity.textDraw != null) {
				PagePosition position = new PagePosition();
				TextViewerActivity.fillReadPosition(activity, position);
				activity.textDraw.getTextConfig().pushAndSeek(position);
				activity.updateHistoryButtons();
			}
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
