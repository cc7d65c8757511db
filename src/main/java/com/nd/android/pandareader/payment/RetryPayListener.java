/*
 * Retry button of the DRM_FAIL dialog: it sends the owner back to the 5300 price check, then
 * dismisses the dialog.
 */
package com.nd.android.pandareader.payment;

import android.content.DialogInterface;

final class RetryPayListener implements DialogInterface.OnClickListener {
    final PaymentHandler owner;

    RetryPayListener(PaymentHandler owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.setState(5300);
        dialog.dismiss();
    }
}
