/*
 * Negative button of the WeChat share menu: it only dismisses the dialog and shares nothing.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.DialogInterface;

/**
 * Closes the WeChat share menu.
 */
final class WeixinCancelClickListener implements DialogInterface.OnClickListener {
    final WXEntryNdAction action;

    WeixinCancelClickListener(WXEntryNdAction action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
