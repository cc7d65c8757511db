/*
 * Tracks the auto-pay switch of the zone download dialog: the temporary hint flag is set to the
 * opposite of the switch, so checking it makes the flag false.
 */
package com.nd.android.pandareader.payment;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.chapter.ZoneAutoPayCallback;

final class PurchaseSwitchCallback implements ZoneAutoPayCallback {
    final PaymentHandler owner;

    PurchaseSwitchCallback(PaymentHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onAutoPayChanged(boolean isChecked) {
        ReaderUtils.setPurchaseHintTmp(!isChecked);
    }
}
