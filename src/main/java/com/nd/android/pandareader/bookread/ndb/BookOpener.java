/*
 * Sends a book-store book to an online reader, choosing by the serialized NdbBookInfo stored under
 * "magazine" in the bundle. The same bundle is passed on unchanged to whichever reader starts.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nd.android.pandareader.bookread.ndb.info.NdbBookInfo;
import com.nd.android.pandareader.zone.ndbzone.MagazineOnlineActivity;
import com.nd.android.pandareader.zone.ndbzone.NdbType1OnlineActivity;

/**
 * Opens a book of the book store from the bundle an action built: text books (page size 1) in
 * the online text reader, comics (2) and magazines (3) in the online magazine reader.
 */
public final class BookOpener {
    private final Activity activity;
    private final Bundle bundle;

    public BookOpener(Activity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    public final void open() {
        NdbBookInfo info = (NdbBookInfo) bundle.getSerializable("magazine");
        // A missing info object also goes to the text reader. Any page size other than 1, such as
        // 2 or 3, sends the book to the magazine reader.
        if (info == null || info.getPageSize() == 1) {
            NdbType1OnlineActivity.startReading(activity, bundle);
        } else {
            Intent intent = new Intent(activity, MagazineOnlineActivity.class);
            intent.putExtras(bundle);
            // The action's "ndaction_showdir" flag is sent again under the key "showdir". When the
            // flag is false or missing, no extra is added.
            if (bundle.getBoolean("ndaction_showdir", false)) {
                intent.putExtra("showdir", true);
            }
            activity.startActivity(intent);
        }
    }
}
