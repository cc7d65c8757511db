/*
 * Recharge button of the RECHARGE dialog: without a user id it sends the owner back to the login
 * check at 5100; otherwise it opens recharge through the owner's action helper and posts no
 * further state.
 */
package com.nd.android.pandareader.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.nd.android.pandareader.zone.sessionmanage.SessionManager;

final class RechargeNowListener implements DialogInterface.OnClickListener {
    final PaymentHandler owner;

    RechargeNowListener(PaymentHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Activity ac = owner.activity;
        if (TextUtils.isEmpty(SessionManager.getUserId())) {
            owner.setState(PaymentHandler.OUTSEED_LOGIN);// 需要重新登录
        } else if (owner.actionHandler != null) {
            owner.actionHandler.goToRecharge();
        }
    }
}
