/*
 * Dialog button handler that forwards the press to the controller's onConfirm. Unlike the other
 * dialog listeners here, it does not dismiss the dialog itself.
 */
package com.nd.android.pandareader.favorite;

import android.content.DialogInterface;

final class FavoriteDialogOkListener implements DialogInterface.OnClickListener {
    final FavoriteController controller;

    FavoriteDialogOkListener(FavoriteController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        controller.onConfirm();
    }
}
