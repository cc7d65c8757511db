/*
 * Cancel hook of the zone download dialog: it dismisses the owner's dialog if one exists, sets
 * both purchase-hint flags to true and moves the owner to 4900 (RESULT).
 */
package com.nd.android.pandareader.payment;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.chapter.ZoneNotifyCallback;

final class PaymentCancelCallback implements ZoneNotifyCallback {
    final PaymentHandler owner;

    PaymentCancelCallback(PaymentHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onNotify() {
        if (owner.dialog != null) {
            owner.dialog.dismiss();
        }
        ReaderUtils.setPurchaseHintTmp(true);
        ReaderUtils.setPurchaseHintHidden(true);
        owner.setState(4900);
    }
}
