/*
 * Dialog button handler that dismisses the dialog and asks the controller to delete the item
 * captured at construction. It ignores which button fired it.
 */
package com.nd.android.pandareader.favorite;

import android.content.DialogInterface;

import com.nd.android.pandareader.favorite.model.FavoriteItem;

final class DeleteBookMarkListener implements DialogInterface.OnClickListener {
    final FavoriteController controller;
    private final FavoriteItem bookMark;

    DeleteBookMarkListener(FavoriteController controller, FavoriteItem bookMark) {
        this.controller = controller;
        this.bookMark = bookMark;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        controller.deleteItem(this.bookMark);
    }
}
