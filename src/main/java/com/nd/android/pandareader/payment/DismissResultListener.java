/*
 * Confirm button of the 6600 dialog: it dismisses the dialog and sends the owner to RESULT, so the
 * stored result message is reported.
 */
package com.nd.android.pandareader.payment;

import android.content.DialogInterface;

final class DismissResultListener implements DialogInterface.OnClickListener {
    final PaymentHandler owner;

    DismissResultListener(PaymentHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.setState(PaymentHandler.RESULT);
    }
}
