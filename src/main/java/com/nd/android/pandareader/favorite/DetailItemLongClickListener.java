/*
 * Long-press handler for a list of favorite items. The FavoriteItem comes from the row view's tag
 * and is passed to the controller's handleItem with code 2.
 */
package com.nd.android.pandareader.favorite;

import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.favorite.model.FavoriteItem;

final class DetailItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final FavoriteController controller;

    DetailItemLongClickListener(FavoriteController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view,
                                         int position, long id) {
        Object tag = view.getTag();
        if (tag != null) {
            if (tag instanceof FavoriteItem) {
                FavoriteItem favoriteItem = (FavoriteItem) tag;
                controller.handleItem(2, favoriteItem);
            }
        }
        // Returning true consumes the press, so no click follows, even when the tag was missing or
        // not a FavoriteItem.
        return true;
    }
}
