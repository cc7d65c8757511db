/*
 * Click handler for the sale-info panel in the zone download dialog. It dismisses the dialog, sets
 * both hint flags to true and moves the owner to RESULT. When a zone helper is set, it also passes
 * the clicked view and the novel zone to that helper.
 */
package com.nd.android.pandareader.payment;

import android.view.View;

import com.nd.android.pandareader.util.ReaderUtils;

final class PaymentViewClickListener implements View.OnClickListener {
    final PaymentHandler owner;

    PaymentViewClickListener(PaymentHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View panelView) {
        if (owner.dialog != null) {
            owner.dialog.dismiss();
        }
        ReaderUtils.setPurchaseHintTmp(true);
        ReaderUtils.setPurchaseHintHidden(true);
        owner.setState(PaymentHandler.RESULT);
        if(owner.zoneHelper!=null)
            owner.zoneHelper.onSaleInfoClicked(panelView,owner.novelZone);
    }
}
