/*
 * Save callback for a bookmark made from the menu command; any success, whatever its result, marks
 * the page as bookmarked.
 */
package com.nd.android.pandareader.zone.ndbzone;

import com.nd.android.pandareaderlib.parser.ndb.Callback;

/**
 * A bookmark saved from the menu command: the page shows as bookmarked.
 */
final class BookmarkCommandCallback extends Callback {
    final MagazineOnlineActivity activity;

    BookmarkCommandCallback(MagazineOnlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        activity.markBookmarked();
    }
}
