/*
 * A Callback whose onComplete opens a new FavoriteStore, records the given path and entry name,
 * and closes the store again. HistoryOpener passes it to FileOpener when reopening a .rar history
 * entry.
 */
package com.nd.android.pandareader.common;

import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.util.Callback;

final class FavoriteSaveTask extends Callback {

    final HistoryOpener owner;
    private final String path;
    private final String entryName;

    FavoriteSaveTask(HistoryOpener owner, String path, String entryName) {
        this.owner = owner;
        this.path = path;
        this.entryName = entryName;
    }

    @Override
    public final void onComplete() {
        FavoriteStore store = new FavoriteStore();
        store.open();
        store.addRecord(path, entryName);
        store.close();
    }

}
