/*
 * Defers tearing down a ShareAuthDialog: any message delivered to this handler runs the dialog's
 * cleanupAndDismiss on the handler's thread.
 */
package com.nd.android.pandareader.share;

import android.os.Handler;
import android.os.Message;

final class AuthDialogDismissHandler extends Handler {
    AuthDialogDismissHandler(ShareAuthDialog dialog) {
        this.dialog = dialog;
    }

    public final void handleMessage(Message message) {
        dialog.cleanupAndDismiss();
    }

    final ShareAuthDialog dialog;
}
