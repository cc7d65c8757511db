/*
 * Dialog-cancel hook of the zone download dialog: it dismisses the owner's dialog if present,
 * copies the temporary hint flag into the hidden flag and moves on to the 5300 price check.
 */
package com.nd.android.pandareader.payment;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.chapter.ZoneDialogCancelCallback;

final class PaymentDialogCallback implements ZoneDialogCancelCallback {
    final PaymentHandler owner;

    PaymentDialogCallback(PaymentHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel() {
        if (owner.dialog != null) {
            owner.dialog.dismiss();
        }
        ReaderUtils.setPurchaseHintHidden(ReaderUtils.isPurchaseHintTmp());
        owner.setState(5300);
    }
}
