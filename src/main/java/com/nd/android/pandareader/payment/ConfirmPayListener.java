/*
 * Retry button of the 5400 dialog: it returns the owner to state 5200, the confirmation step, and
 * then dismisses the dialog.
 */
package com.nd.android.pandareader.payment;

import android.content.DialogInterface;

final class ConfirmPayListener implements DialogInterface.OnClickListener {
    final PaymentHandler owner;

    ConfirmPayListener(PaymentHandler owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.setState(5200);
        dialog.dismiss();
    }
}
