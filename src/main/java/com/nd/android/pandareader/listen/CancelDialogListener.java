/*
 * Click handler for a dialog button that only closes the dialog, leaving reading and the listen
 * controller's state as they were.
 */
package com.nd.android.pandareader.listen;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final ListenModeController controller;

    CancelDialogListener(ListenModeController controller) {
        this.controller = controller;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
