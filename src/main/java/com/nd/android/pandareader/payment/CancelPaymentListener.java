/*
 * Cancel button shared by several payment dialogs: it cancels the dialog, sets both purchase-hint
 * flags to true and moves the owner to state 4900 (RESULT), which reports the stored result
 * message.
 */
package com.nd.android.pandareader.payment;

import android.content.DialogInterface;

import com.nd.android.pandareader.util.ReaderUtils;

final class CancelPaymentListener implements DialogInterface.OnClickListener {
    final PaymentHandler owner;

    CancelPaymentListener(PaymentHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        ReaderUtils.setPurchaseHintTmp(true);
        ReaderUtils.setPurchaseHintHidden(true);
        owner.setState(4900);
    }
}
