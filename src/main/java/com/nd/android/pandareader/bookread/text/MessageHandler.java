/*
 * Runs each report on the handler's thread. Every message first hides the waiting dialog and
 * clears the text view's waiting state, then acts on msg.what. Cases 1, 4 and 8 read a
 * ChapterLoadResult from msg.obj, and case 2 reads a DownloadResult. Cases 3, 5 and 6 only show a
 * toast, and any other code does nothing beyond clearing the waiting state.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nd.android.pandareader.chapterdownload.DownloadResult;
import com.nd.android.pandareader.zone.novelzone.NovelZone;
import com.nd.android.pandareader_ssj.R;

/**
 * Takes what the chapter load threads report: 1 a local chapter file to open, 2 a download result
 * whose dialog is shown, 3 a failed load, 4 a step to the chapter before or after, 5 no further
 * chapter, 6 a network error, 8 an online chapter to open in its own reader.
 */
final class MessageHandler extends Handler {

	final TextViewerActivity activity;

	MessageHandler(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// This runs before the switch, so even an unknown code leaves no waiting dialog up.
		activity.hideWaiting();
		if (activity.textDraw != null) {
			activity.textDraw.setWaiting(false);
		}
		ChapterLoadResult info;
		switch (msg.what) {
		case 1:
			info = (ChapterLoadResult) msg.obj;
			// A chapter before the current one opens at its end (-1), one after at its start (-2).
			activity.openTextFile(info.getFilePath(), null, info.isAutoScroll() || info.hasScrollFlag(),
					info.isUp() ? -1 : -2, info.getPlaybook());
			break;
		case 2:
			((DownloadResult) msg.obj).getDialog().create().show();
			break;
		case 3:
			Toast.makeText(activity, activity.getString(R.string.toast_msg_download_index_fail),
					Toast.LENGTH_SHORT).show();
			break;
		case 4:
			info = (ChapterLoadResult) msg.obj;
			// getStep is a string: a positive value such as "1" loads the next chapter in place,
			// while "0" or "-1" goes to the previous one. A non-numeric step throws
			// NumberFormatException.
			if (Integer.parseInt(info.getStep()) > 0) {
				TextViewerActivity.loadChapterInPlace(activity, true, 0, true);
			} else {
				TextViewerActivity.showPreviousChapter(activity, false, true);
			}
			break;
		case 5:
			Toast.makeText(activity, activity.getString(R.string.last_chapter), Toast.LENGTH_SHORT).show();
			// After the toast, the activity is told that no next chapter exists.
			activity.onNoNextChapter();
			break;
		case 6:
			Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			break;
		case 8:
			info = (ChapterLoadResult) msg.obj;
			// The chapter opens through NovelZone with the book's index, title, id, magazine name
			// and the intent's key_primeval_url, carrying over the scroll flag, start position and
			// playbook.
			NovelZone.openChapterAutoScroll(activity, info.getDownloadResult().getLocalPath(), activity.chapterIndex,
					activity.bookTitle, activity.bookId, activity.magazineName,
					activity.getIntent().getStringExtra("key_primeval_url"), info.isAutoScroll() || info.hasScrollFlag(),
					info.isUp() ? -1 : -2, info.getPlaybook());
			// This reader then finishes, so the chapter's own reader replaces it.
			activity.finish();
			break;
		default:
			break;
		}
	}
}
