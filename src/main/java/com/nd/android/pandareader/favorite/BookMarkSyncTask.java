/*
 * Callback that, on completion, writes the item's mark id against its book id through a
 * FavoriteStore. The store is opened for this call only and closed in finally if it is still open.
 * Any failure is logged and dropped, so the caller is never told.
 */
package com.nd.android.pandareader.favorite;

import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.util.Callback;
import com.nd.android.pandareaderlib.util.LogUtils;

final class BookMarkSyncTask extends Callback {
    final FavoriteController controller;
    private final FavoriteItem bookMark;

    BookMarkSyncTask(FavoriteController controller, FavoriteItem bookMark) {
        super();
        this.controller = controller;
        this.bookMark = bookMark;
    }

    @Override
    public final void onComplete() {
        FavoriteStore store = null;
        try {
            store = new FavoriteStore();
            store.open();
            store.update(bookMark.getBookId(), this.bookMark.getMarkId());
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (store != null && store.isOpen()) {
                store.close();
            }
        }
    }
}
