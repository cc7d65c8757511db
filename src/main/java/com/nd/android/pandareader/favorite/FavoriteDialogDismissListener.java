/*
 * Dialog button handler that dismisses the dialog and then tells the controller through
 * onDialogClosed, whatever button was pressed.
 */
package com.nd.android.pandareader.favorite;

import android.content.DialogInterface;

final class FavoriteDialogDismissListener implements DialogInterface.OnClickListener {
    final FavoriteController controller;

    FavoriteDialogDismissListener(FavoriteController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        controller.onDialogClosed();
    }
}
