/*
 * Loads a chapter on a background thread the same way ChapterLoadThread does, with these
 * differences: it marks results with markDown, sets only the scroll flag from its autoScroll
 * argument, checks the stored path through StoragePaths, and on failure raises chapterIndex by one
 * instead of lowering it. It first looks the chapter up in favoriteDao and sends what 1 with the
 * resolved path if the file is found. Otherwise it posts what 4 to handler, calls
 * loadOnlineChapter and dispatches on the returned status, handing status 1 to
 * NextZoneConfigCallback. There is no page-count check on novelZone here.
 */
package com.nd.android.pandareader.bookread.text;

import android.database.Cursor;
import android.os.Message;

import com.nd.android.pandareader.chapterdownload.DownloadResult;
import com.nd.android.pandareader.zone.style.FormViewPool;
import com.nd.android.pandareaderlib.storage.StoragePaths;

final class NextChapterLoadThread extends Thread {
	NextChapterLoadThread(TextViewerActivity activity,
			boolean autoScroll, boolean forceRefresh) {
		this.activity = activity;
		this.autoScroll = autoScroll;
		this.forceRefresh = forceRefresh;
	}

	public final void run() {
		this.activity.favoriteDao.open();
		Cursor cursor = this.activity.favoriteDao.queryChapter(this.activity.bookId,
				this.activity.chapterIndex);
		if ((cursor != null) && (cursor.getCount() > 0)) {
			cursor.moveToFirst();
			String path = cursor.getString(0);
			// The path sent on is findExistingPath(path), not the raw value from column 0.
			if (StoragePaths.existsInStorage(path)) {
				this.activity.bookTitle = cursor.getString(10);
				this.activity.viewMode = cursor.getInt(12);
				this.activity.primevalUrl = cursor.getString(14);
				// This message is built with new Message, so what and obj are set by hand before
				// it goes to messageHandler.
				Message fileMessage = new Message();
				ChapterLoadResult fileInfo = new ChapterLoadResult();
				fileInfo.markDown();
				// Only the scroll flag is set from autoScroll; the result's playbook and
				// auto-scroll values are left unset.
				fileInfo.setScrollFlag(this.autoScroll);
				fileInfo.setFilePath(StoragePaths.findExistingPath(path));
				fileMessage.obj = fileInfo;
				fileMessage.what = 1;
				this.activity.messageHandler.sendMessage(fileMessage);
				if (cursor != null)
					cursor.close();
				this.activity.favoriteDao.close();
				return;
			}
		}
		if (cursor != null)
			cursor.close();
		Message loadingMessage = Message.obtain(this.activity.handler, 4,
				Integer.valueOf(1));
		this.activity.handler.sendMessage(loadingMessage);
		this.activity.favoriteDao.close();

		DownloadResult downloadResult = this.activity.loadOnlineChapter(0,
				Boolean.valueOf(true), this.forceRefresh,
				this.activity.isTextReady());
		if(downloadResult!=null){
			switch (downloadResult.getStatus()) {
			// Status 1 starts the config load and raises chapterIndex by one right afterwards,
			// then breaks without sending a message.
			case 1:
						FormViewPool.loadZoneConfig(
								this.activity.configCache,
								new NextZoneConfigCallback(this,
										downloadResult, this.autoScroll));
						this.activity.chapterIndex += 1;
						break;
			case 2:
			case 3:
			case 4:
			case 15:
						this.activity.chapterIndex += 1;
						Message resultMessage = this.activity.messageHandler
								.obtainMessage(2, downloadResult);
						this.activity.messageHandler
								.sendMessage(resultMessage);
						return;
			case 14:
						this.activity.chapterIndex += 1;
						this.activity.messageHandler.sendEmptyMessage(6);
						return;
			// Status 13 sends what 4 with a step of "-1".
			case 13:
						this.activity.chapterIndex += 1;
						ChapterLoadResult stepInfo = new ChapterLoadResult();
						stepInfo.markDown();
						stepInfo.setStep("-1");
						Message stepMessage = this.activity.messageHandler
								.obtainMessage(4, stepInfo);
						this.activity.messageHandler
								.sendMessage(stepMessage);
						return;
			// Status 6 keeps chapterIndex and, unlike ChapterLoadThread, leaves primevalUrl
			// unchanged; a mode of 0 or below sends the local path as what 1, and any other mode
			// sends the result as what 8.
			case 6:
					    if (downloadResult.getMode() <= 0) {
							ChapterLoadResult localInfo = new ChapterLoadResult();
							localInfo.markDown();
							localInfo.setFilePath(downloadResult.getLocalPath());
							localInfo.setScrollFlag(this.autoScroll);
							Message localFileMessage = this.activity.messageHandler
									.obtainMessage(1, localInfo);
							this.activity.messageHandler
									.sendMessage(localFileMessage);
					    } else {
							ChapterLoadResult onlineInfo = new ChapterLoadResult();
							onlineInfo.markDown();
							onlineInfo.setDownloadResult(downloadResult);
							onlineInfo.setScrollFlag(this.autoScroll);
							Message onlineMessage = this.activity.messageHandler
									.obtainMessage(8, onlineInfo);
							this.activity.messageHandler
									.sendMessage(onlineMessage);
					    }
					    return;
			// Unknown statuses and a null result raise chapterIndex by one and send what 3.
			default:
						this.activity.chapterIndex += 1;
						this.activity.messageHandler.sendEmptyMessage(3);
			}
		}else{
			this.activity.chapterIndex += 1;
			this.activity.messageHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * Package-visible so that NextZoneConfigCallback and its listeners reach the activity through
	 * loadThread.activity.
	 */
	final TextViewerActivity activity;
	private final boolean autoScroll;
	private final boolean forceRefresh;
}
