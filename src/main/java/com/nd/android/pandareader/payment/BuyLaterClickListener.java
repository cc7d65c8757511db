/*
 * Cancels the prompt dialog and closes PurchaseHintActivity with a canceled result (0) through
 * finishBySuper, the same end as pressing Back.
 */
package com.nd.android.pandareader.payment;

import android.content.DialogInterface;

/**
 * 稍后购买按钮点击事件
 */
final class BuyLaterClickListener implements DialogInterface.OnClickListener {

    final PurchaseHintActivity activity;
    
    BuyLaterClickListener(PurchaseHintActivity act) { this.activity = act; }
    
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
		activity.setResult(0);
		activity.finishBySuper();
	}
}
