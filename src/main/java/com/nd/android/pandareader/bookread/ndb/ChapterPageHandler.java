/*
 * Handler that looks up the favorite record for the path in the intent's "ndbtype1filepath" extra
 * and takes its saved location. It then asks the activity to move to the chapter index found for
 * that location.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * Shows the chapter list at the chapter holding the saved reading position; the first chapter
 * when nothing was saved.
 */
final class ChapterPageHandler extends Handler {
    final NdbType1Activity activity;

    ChapterPageHandler(NdbType1Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Stays 0 when the store fails or has no record, which leads to the first chapter.
        long location = 0;
        FavoriteStore store = null;
        try {
            store = new FavoriteStore();
            store.open();
            FavoriteItem favorite = store.queryItem(activity.getIntent().getStringExtra("ndbtype1filepath"));
            if (favorite != null) {
                location = favorite.getLocation();
            }
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            // The null check covers a constructor that threw; otherwise close runs even after an
            // error in open or in the query.
            if (store != null) {
                store.close();
            }
        }
        int index = NdbType1Activity.findChapterIndex(location, 0);
        // A negative lookup result is clamped to 0 before it reaches seekToOffset.
        activity.seekToOffset(index < 0 ? 0 : index);
    }
}
