/*
 * Thin wrapper that hands its bundle to NdbType1OnlineActivity.startReading. Nothing here checks
 * or changes the bundle, so the autoplay depends entirely on what the caller put in it.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.app.Activity;
import android.os.Bundle;

import com.nd.android.pandareader.zone.ndbzone.NdbType1OnlineActivity;

/**
 * Starts listening to a book of the book store: the online text reader opens with the bundle,
 * whose "key_auto_playbook_from_bookshop" starts the reading aloud.
 */
public final class BookPlayer {
    private final Activity activity;
    private final Bundle data;

    public BookPlayer(Activity activity, Bundle data) {
        this.activity = activity;
        this.data = data;
    }

    public final void start() {
        NdbType1OnlineActivity.startReading(activity, data);
    }
}
