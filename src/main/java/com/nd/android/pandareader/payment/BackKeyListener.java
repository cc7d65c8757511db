/*
 * Handles keys on the purchase dialog: a Back press cancels the dialog, sets a canceled result (0)
 * and closes the owning PurchaseHintActivity through finishBySuper.
 */
package com.nd.android.pandareader.payment;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
	
    final PurchaseHintActivity activity;
    
    BackKeyListener(PurchaseHintActivity act) { this.activity = act; }

    @Override
    public final boolean onKey(final DialogInterface dialog, 
                               final int keyCode, 
                               final KeyEvent event) {
        // Only ACTION_DOWN is acted on, so the key-up of the same Back press does not repeat the
        // close.
        if ((keyCode == KeyEvent.KEYCODE_BACK) 
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            dialog.cancel();
            activity.setResult(0);
            activity.finishBySuper();
        } 
        // Returns false even after handling Back, so the dialog's own key processing still runs.
        return false;
    }
}
