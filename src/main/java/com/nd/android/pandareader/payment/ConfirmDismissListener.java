/*
 * Pay button of the plain purchase-hint dialog: after dismissing, it copies the temporary hint
 * flag into the hidden flag and sends the owner to 5300, which starts the price check.
 */
package com.nd.android.pandareader.payment;

import android.content.DialogInterface;

import com.nd.android.pandareader.util.ReaderUtils;

final class ConfirmDismissListener implements DialogInterface.OnClickListener {
    final PaymentHandler owner;

    ConfirmDismissListener(PaymentHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ReaderUtils.setPurchaseHintHidden(ReaderUtils.isPurchaseHintTmp());
        owner.setState(5300);
    }
}
