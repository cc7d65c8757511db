/*
 * Receiver held by PdfViewActivity. On a screen-off broadcast it turns on the activity's state
 * saving; every other action is ignored.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When the screen goes off the reader may be killed: the next launch then opens at the page kept
 * in history rather than at the one in its intent.
 */
final class ScreenOffReceiver extends BroadcastReceiver {
	final PdfViewActivity activity;

	ScreenOffReceiver(PdfViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			activity.setSaveStateEnabled(true);
		}
	}
}
