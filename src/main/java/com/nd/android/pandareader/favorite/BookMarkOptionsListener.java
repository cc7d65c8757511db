/*
 * Handles a choice in a bookmark options dialog. The dialog is dismissed first. Position 0 opens
 * the item, and positions 1 and 2 pass it to the controller's handleItem with codes 0 and 1. Any
 * other position only dismisses the dialog.
 */
package com.nd.android.pandareader.favorite;

import android.content.DialogInterface;

import com.nd.android.pandareader.favorite.model.FavoriteItem;

final class BookMarkOptionsListener implements DialogInterface.OnClickListener {
    final FavoriteController controller;
    private final FavoriteItem bookMark;

    BookMarkOptionsListener(FavoriteController controller, FavoriteItem bookMark) {
        this.controller = controller;
        this.bookMark = bookMark;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        switch (which) {
            case 0:
                controller.openItem(this.bookMark);
                break;
            case 1:
                this.controller.handleItem(0, this.bookMark);
                break;
            case 2:
                this.controller.handleItem(1, this.bookMark);
                break;
        }
    }
}
