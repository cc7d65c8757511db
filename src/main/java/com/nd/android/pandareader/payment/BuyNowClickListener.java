/*
 * Dismisses the prompt and starts payment: builds a BuyNowPaymentTask for the activity's entity,
 * stores it in paymentTask so onActivityResult can reach it, passes the destine directory as
 * download url, then starts it.
 */
package com.nd.android.pandareader.payment;

import android.content.DialogInterface;

/**
 * 立刻购买按钮点击事件
 */
final class BuyNowClickListener implements DialogInterface.OnClickListener {

    final PurchaseHintActivity activity;
    
    BuyNowClickListener(PurchaseHintActivity act) { this.activity = act; }

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
	    dialog.dismiss();
	    activity.paymentTask = new BuyNowPaymentTask(this, activity, activity.paymentEntity);
	    activity.paymentTask.setDownloadUrl(activity.destineDirectory);
	    activity.paymentTask.startPayment();
	}
}
