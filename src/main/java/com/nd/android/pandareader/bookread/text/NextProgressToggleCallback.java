/*
 * Mirrors the auto-pay switch into the temporary purchase-hint flag, inverted: turning auto-pay on
 * stores false and turning it off stores true.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.chapter.ZoneAutoPayCallback;

final class NextProgressToggleCallback implements ZoneAutoPayCallback {
	NextProgressToggleCallback(NextZoneConfigCallback owner) {
		this.owner = owner;
	}

	public final void onAutoPayChanged(boolean enabled) {
		ReaderUtils.setPurchaseHintTmp(!enabled);
	}

	final NextZoneConfigCallback owner;
}
