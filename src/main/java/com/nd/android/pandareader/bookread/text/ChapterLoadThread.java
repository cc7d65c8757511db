/*
 * Runs on a background thread to load the chapter at the activity's chapterIndex, first from a
 * file recorded in the favorites database and otherwise through loadOnlineChapter. Outcomes go
 * back as messages: what 1 on messageHandler carries a ChapterLoadResult with a file path, 8 one
 * with a DownloadResult, and 2, 3, 4, 5 and 6 report other outcomes, while status 1 hands off to
 * ZoneConfigCallback to build a purchase dialog. The thread writes activity fields such as
 * chapterIndex, bookTitle, viewMode and primevalUrl, and it closes favoriteDao on both the local
 * and the online path.
 */
package com.nd.android.pandareader.bookread.text;

import android.database.Cursor;
import android.os.Message;

import com.nd.android.pandareader.chapterdownload.DownloadResult;
import com.nd.android.pandareader.zone.style.FormViewPool;

import java.io.File;

final class ChapterLoadThread extends Thread {
	ChapterLoadThread(TextViewerActivity activity,
			boolean autoScroll, int playbook, boolean scrollFlag,
			boolean forceRefresh) {
		this.activity = activity;
		this.autoScroll = autoScroll;
		this.playbook = playbook;
		this.scrollFlag = scrollFlag;
		this.forceRefresh = forceRefresh;
	}

	public final void run() {
		this.activity.favoriteDao.open();
		Cursor cursor = this.activity.favoriteDao.queryChapter(this.activity.bookId,
				this.activity.chapterIndex);
		// A cursor with no rows, or a recorded path whose file no longer exists, falls through to
		// the online load below.
		if ((cursor != null) && (cursor.getCount() > 0)) {
			cursor.moveToFirst();
			// Column 0 holds the stored file path; columns 10, 12 and 14 are copied into the
			// activity as title, view mode and primeval URL.
			String path = cursor.getString(0);
			if (new File(path).exists()) {
				this.activity.bookTitle = cursor.getString(10);
				this.activity.viewMode = cursor.getInt(12);
				this.activity.primevalUrl = cursor.getString(14);
				ChapterLoadResult fileInfo = new ChapterLoadResult();
				// markUp is the call that NextChapterLoadThread replaces with markDown; the three
				// flags come straight from the constructor arguments.
				fileInfo.markUp();
				fileInfo.setFilePath(path);
				fileInfo.setAutoScroll(this.autoScroll);
				fileInfo.setPlaybook(this.playbook);
				fileInfo.setScrollFlag(this.scrollFlag);
				// The cursor and DAO are closed only after the message is sent, and the return
				// skips the online path entirely.
				this.activity.messageHandler
						.sendMessage(this.activity.messageHandler
								.obtainMessage(1, fileInfo));
				if (cursor != null)
					cursor.close();
				this.activity.favoriteDao.close();
				return;
			}
		}
		if (cursor != null)
			cursor.close();
		// Before the network load, handler gets what 4 with Integer 1, and the DAO is closed
		// because the online path no longer reads it.
		Message loadingMessage = Message.obtain(this.activity.handler, 4,
				new Integer(1));
		this.activity.handler.sendMessage(loadingMessage);
		this.activity.favoriteDao.close();
		// A null result from loadOnlineChapter is handled like an unknown status at the end.
		DownloadResult downloadResult = this.activity.loadOnlineChapter(0,
				Boolean.valueOf(true), this.forceRefresh,
				this.activity.isTextReady());

		// If chapterIndex has run past the last page of novelZone, for example index 10 with
		// getPageCount() 10, it is stepped back to 9, the view is redrawn and what 5 is sent; this
		// happens before the download status is examined.
		if ((this.activity.novelZone != null)
				&& (this.activity.chapterIndex > this.activity.novelZone.getPageCount() - 1)) {
			this.activity.chapterIndex -= 1;
			this.activity.textDraw.postInvalidate();
			this.activity.messageHandler.sendEmptyMessage(5);
			return;
		}
		if(downloadResult!=null){
			switch (downloadResult.getStatus()) {
			// Status 1 starts a zone config load whose callback builds the purchase dialog;
			// chapterIndex is rolled back by one right after, and the switch breaks without a
			// message.
			case 1:
				FormViewPool.loadZoneConfig(this.activity.configCache,
							new ZoneConfigCallback(this, downloadResult, this.autoScroll, this.playbook, this.scrollFlag));

				this.activity.chapterIndex -= 1;
				break;
			// Statuses 2, 3, 4 and 15 roll back chapterIndex and pass the DownloadResult to the
			// handler as what 2.
			case 2:
			case 3:
			case 4:
			case 15:
						this.activity.chapterIndex -= 1;
						Message resultMessage = this.activity.messageHandler
								.obtainMessage(2, downloadResult);

							this.activity.messageHandler
									.sendMessage(resultMessage);
							return;
			case 14:
						this.activity.chapterIndex -= 1;
						this.activity.messageHandler.sendEmptyMessage(6);
						return;
			// Status 13 sends what 4 with a step of "1", where NextChapterLoadThread sends "-1".
			case 13:
						this.activity.chapterIndex -= 1;
						ChapterLoadResult stepInfo = new ChapterLoadResult();
						stepInfo.markUp();
						stepInfo.setAutoScroll(this.autoScroll);
						stepInfo.setPlaybook(this.playbook);
						stepInfo.setScrollFlag(this.scrollFlag);
						stepInfo.setStep("1");
						Message stepMessage = this.activity.messageHandler
								.obtainMessage(4, stepInfo);
						this.activity.messageHandler
								.sendMessage(stepMessage);
						return;
			// Status 6 keeps chapterIndex and records the download URL; a mode of 0 or below opens
			// getLocalPath as a file with what 1, and a higher mode forwards the whole result as
			// what 8.
			case 6:
			    this.activity.primevalUrl = downloadResult.getDownloadUrl();
			    if (downloadResult.getMode() <= 0) {
				ChapterLoadResult localInfo = new ChapterLoadResult();
				localInfo.markUp();
				localInfo.setFilePath(downloadResult.getLocalPath());
				localInfo.setAutoScroll(this.autoScroll);
				localInfo.setPlaybook(this.playbook);
				localInfo.setScrollFlag(this.scrollFlag);
				Message fileMessage = this.activity.messageHandler
						.obtainMessage(1, localInfo);
				this.activity.messageHandler.sendMessage(fileMessage);
			    } else {
				ChapterLoadResult onlineInfo = new ChapterLoadResult();
				onlineInfo.markUp();
				onlineInfo.setDownloadResult(downloadResult);
				onlineInfo.setAutoScroll(this.autoScroll);
				onlineInfo.setPlaybook(this.playbook);
				onlineInfo.setScrollFlag(this.scrollFlag);
				Message onlineMessage = this.activity.messageHandler
						.obtainMessage(8, onlineInfo);
				this.activity.messageHandler.sendMessage(onlineMessage);
			    }
			    return;
			// Any other status, like a null result, rolls back chapterIndex and sends what 3.
			default:
						this.activity.chapterIndex -= 1;
						this.activity.messageHandler.sendEmptyMessage(3);
			}
		}else{
			this.activity.chapterIndex -= 1;
			this.activity.messageHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * Package-visible so that ZoneConfigCallback and its listeners can reach the activity through
	 * loadThread.activity.
	 */
	final TextViewerActivity activity;
	private final boolean autoScroll;
	private final boolean forceRefresh;
	private final int playbook;
	private final boolean scrollFlag;
}
