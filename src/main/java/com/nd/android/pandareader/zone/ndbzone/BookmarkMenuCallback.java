/*
 * Save callback for a bookmark made from the bookmark dialog; any success, whatever its result,
 * marks the page as bookmarked.
 */
package com.nd.android.pandareader.zone.ndbzone;

import com.nd.android.pandareaderlib.parser.ndb.Callback;

/**
 * A bookmark saved from the bookmark dialog: the page shows as bookmarked.
 */
final class BookmarkMenuCallback extends Callback {
    final MagazineOnlineActivity activity;

    BookmarkMenuCallback(MagazineOnlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        activity.markBookmarked();
    }
}
