/*
 * Dialog button handler that dismisses the dialog and then calls the controller's onDialogClosed
 * for any button, just as FavoriteDialogDismissListener does.
 */
package com.nd.android.pandareader.favorite;

import android.content.DialogInterface;

final class FavoriteDialogRefreshListener implements DialogInterface.OnClickListener {
    final FavoriteController controller;

    FavoriteDialogRefreshListener(FavoriteController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        controller.onDialogClosed();
    }
}
