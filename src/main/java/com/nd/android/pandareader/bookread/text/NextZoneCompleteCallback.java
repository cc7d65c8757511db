/*
 * When the purchase dialog is cancelled, closes it and the waiting state, copies the temporary
 * purchase-hint flag into the hidden flag, and calls openPreviousChapter with true and the stored
 * autoScroll.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.chapter.ZoneDialogCancelCallback;

final class NextZoneCompleteCallback implements ZoneDialogCancelCallback {
	NextZoneCompleteCallback(NextZoneConfigCallback owner,
			boolean autoScroll) {
		this.owner = owner;
		this.autoScroll = autoScroll;
	}

	public final void onCancel() {
		if (this.owner.loadThread.activity.waitDialog != null)
			this.owner.loadThread.activity.waitDialog.dismiss();
		this.owner.loadThread.activity.hideWaiting();
		if (this.owner.loadThread.activity.textDraw != null)
			this.owner.loadThread.activity.textDraw.postInvalidate();
		// The temporary flag was set to false when the dialog was built and holds the inverse of
		// the last auto-pay toggle, if there was one.
		ReaderUtils.setPurchaseHintHidden(ReaderUtils.isPurchaseHintTmp());
		this.owner.loadThread.activity.openPreviousChapter(true, this.autoScroll);
	}

	final NextZoneConfigCallback owner;
	private final boolean autoScroll;
}
