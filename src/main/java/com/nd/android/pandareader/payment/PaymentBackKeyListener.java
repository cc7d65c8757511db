/*
 * On Back, sets both purchase-hint flags through ReaderUtils and moves the owning PaymentHandler
 * to state 4900. It then returns false, as it does for every other key.
 */
package com.nd.android.pandareader.payment;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.nd.android.pandareader.util.ReaderUtils;

/**
 * Returns false so the dialog still handles Back itself after the flow is ended.
 */
final class PaymentBackKeyListener implements DialogInterface.OnKeyListener {
    final PaymentHandler owner;

    PaymentBackKeyListener(PaymentHandler owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ReaderUtils.setPurchaseHintTmp(true);
            ReaderUtils.setPurchaseHintHidden(true);
            owner.setState(4900);
        }
        return false;
    }
}
