/*
 * Cancel button of the success dialog: it cancels the dialog, switches the payment and payState to
 * version 4 and reports the stored result through onPaymentResult, or code -90 when none is
 * stored, without starting a download.
 */
package com.nd.android.pandareader.payment;

import android.content.DialogInterface;

import com.nd.android.pandareader.common.ResultMessage;

final class PaymentRefuseListener implements DialogInterface.OnClickListener {
    final PaymentHandler owner;

    PaymentRefuseListener(PaymentHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        owner.payState = 4;
        owner.payment.setVersion(4);
        ResultMessage rm = (ResultMessage) owner.resultExtras.getParcelable("code_result_message");
        if (rm == null)
            rm = new ResultMessage(-90);
        owner.onPaymentResult(rm, owner.payment);
    }
}
