/*
 * Searches the book text for chapterTitle on a background thread, reading blocks from pageFetcher
 * into textBuffer and scanning them with indexOf from minPage. On a match it increments
 * jumpTarget, sends what 102 with the block's start position and the index inside it, and stops
 * after that first match. Reaching the end of the text sends 103. If isLoadingChapter is false at
 * the loop check, whether cleared elsewhere or by a caught exception, the buffer is dropped and
 * 104 is sent.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Bundle;
import android.os.Message;

import com.nd.android.pandareaderlib.util.LogUtils;

final class TextSearchThread extends Thread {
	TextSearchThread(TextViewerActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		while (this.activity.isLoadingChapter) {
			try {
				// A new block is read when minPage is negative, there is no buffer, or minPage has
				// passed the end of the buffer; lastSavedTime records the fetcher position before
				// each read.
				if ((this.activity.minPage < 0)
						|| (this.activity.textBuffer == null)
						|| (this.activity.minPage >= this.activity.textBuffer
								.length())) {
					this.activity.lastSavedTime = this.activity.pageFetcher
							.getPosition();
					this.activity.textBuffer = this.activity.pageFetcher.readBlock();
					this.activity.minPage = 0;
					if (this.activity.textBuffer == null) {
						this.activity.handler.sendEmptyMessage(103);
						return;
					}
				}
				this.activity.minPage = this.activity.textBuffer.indexOf(
						this.activity.chapterTitle, this.activity.minPage);
				// No match leaves minPage at -1, so the next pass reads the following block.
				if (this.activity.minPage < 0)
					continue;
				TextViewerActivity viewer = this.activity;
				int found = 1 + (int) viewer.jumpTarget;
				viewer.jumpTarget = found;
				LogUtils.info("find:" + this.activity.minPage + ","
						+ this.activity.lastSavedTime);
				Bundle bundle = new Bundle();
				bundle.putLong("location",
						this.activity.lastSavedTime);
				bundle.putInt("index", this.activity.minPage);
				Message message = this.activity.handler
						.obtainMessage();
				message.what = 102;
				message.setData(bundle);
				message.sendToTarget();
				TextViewerActivity searchViewer = this.activity;
				// minPage moves past the title, so a match at 40 with a title of length 6 gives
				// 46, though the return below ends the thread anyway.
				searchViewer.minPage = (searchViewer.minPage + this.activity.chapterTitle
						.length());
			} catch (Exception e) {
				this.activity.isLoadingChapter = false;
				LogUtils.error(e);
				continue;
			}
			// stop after the first match
			return;
		}

		if (!this.activity.isLoadingChapter) {
			this.activity.textBuffer = null;
			this.activity.handler.sendEmptyMessage(104);
		}
	}

	final TextViewerActivity activity;
}
