/*
 * On a failure notice from the purchase dialog, closes the dialog, clears the waiting state of the
 * activity and textDraw, and sets both the hidden and the temporary purchase-hint flags to true;
 * unlike the cancel path, it opens no chapter.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.chapter.ZoneNotifyCallback;

final class NextZoneFailureCallback implements ZoneNotifyCallback {
	NextZoneFailureCallback(NextZoneConfigCallback owner) {
		this.owner = owner;
	}

	public final void onNotify() {
		if (this.owner.loadThread.activity.waitDialog != null)
			this.owner.loadThread.activity.waitDialog.dismiss();

		this.owner.loadThread.activity.hideWaiting();
		if (this.owner.loadThread.activity.textDraw != null) {
			this.owner.loadThread.activity.textDraw.setWaiting(false);
			this.owner.loadThread.activity.textDraw.postInvalidate();
		}

		ReaderUtils.setPurchaseHintHidden(true);
		ReaderUtils.setPurchaseHintTmp(true);
	}

	final NextZoneConfigCallback owner;
}
