/*
 * When the purchase dialog for a ChapterLoadThread result is cancelled, closes it and the waiting
 * state, copies the temporary purchase-hint flag into the hidden flag, and restarts the load
 * through startChapterLoad with false and the stored autoScroll, playbook and scrollFlag.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.chapter.ZoneDialogCancelCallback;

final class ZoneCompleteCallback implements ZoneDialogCancelCallback {
	ZoneCompleteCallback(ZoneConfigCallback owner,
			boolean autoScroll, int playbook, boolean scrollFlag) {
		this.owner = owner;
		this.autoScroll = autoScroll;
		this.playbook = playbook;
		this.scrollFlag = scrollFlag;
	}

	public final void onCancel() {
		if (this.owner.loadThread.activity.waitDialog != null)
			this.owner.loadThread.activity.waitDialog.dismiss();
		this.owner.loadThread.activity.hideWaiting();
		if (this.owner.loadThread.activity.textDraw != null)
			this.owner.loadThread.activity.textDraw.postInvalidate();
		// isPurchaseHintTmp holds the inverse of the last auto-pay toggle, or false, as
		// ZoneConfigCallback set it, if the toggle was never used.
		ReaderUtils.setPurchaseHintHidden(ReaderUtils.isPurchaseHintTmp());
		this.owner.loadThread.activity.startChapterLoad(false,
				this.autoScroll, this.playbook, this.scrollFlag);
	}

	final ZoneConfigCallback owner;
	private final boolean autoScroll;
	private final int playbook;
	private final boolean scrollFlag;
}
