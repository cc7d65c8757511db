/*
 * Click handler for a dialog button that only dismisses the dialog, with no change to reading,
 * settings or the controller.
 */
package com.nd.android.pandareader.listen;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {
    final ListenModeController controller;

    CloseDialogListener(ListenModeController controller) {
        this.controller = controller;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
