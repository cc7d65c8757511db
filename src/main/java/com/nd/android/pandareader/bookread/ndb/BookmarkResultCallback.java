/*
 * Reacts to the result of a bookmark operation. On success it switches the owning activity's
 * bookmark button to its marked icon; on failure it only runs the base handling.
 */
package com.nd.android.pandareader.bookread.ndb;

import com.nd.android.pandareaderlib.parser.ndb.Callback;

final class BookmarkResultCallback extends Callback {
    @Override
    public final void onFailure() {
        super.onFailure();
    }
    
    @Override
    public final void onSuccess(Object obj) {
        activity.markBookmarked();
    }


    final MagazineActivity activity;
    BookmarkResultCallback(MagazineActivity magazineActivity) {
        activity = magazineActivity;
    }
}
