/*
 * Positive-button handler of the recharge prompt: it closes the dialog, then asks the owning
 * RechargePandaCoinNdAction to open its recharge page through the static openRecharge.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.DialogInterface;

/**
 * Confirms the recharge: opens the recharge page.
 */
final class RechargeDialogClickListener implements DialogInterface.OnClickListener {
    final RechargePandaCoinNdAction action;

    RechargeDialogClickListener(RechargePandaCoinNdAction action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        RechargePandaCoinNdAction.openRecharge(action);
    }
}
