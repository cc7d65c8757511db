package com.nd.android.pandareader.listen;

import android.content.DialogInterface;

/**
 * Confirm button of the TTS guide; makes the TTS service available, then closes the dialog.
 */
final class ClearClickListener implements DialogInterface.OnClickListener {
    final ListenModeController controller;

    ClearClickListener(ListenModeController controller) {
        this.controller = controller;
    }

    public final void onClick(DialogInterface dialog, int which) {
        ListenModeController.prepareTtsService(controller);
        dialog.dismiss();
    }
}
