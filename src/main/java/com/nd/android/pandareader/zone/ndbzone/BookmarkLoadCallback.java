/*
 * Handles the result of a bookmark lookup: on success it switches the activity's bookmark button
 * to its selected image and calls markBookmarked; on failure it only runs the base Callback
 * behaviour.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.widget.ImageButton;

import com.nd.android.pandareaderlib.parser.ndb.Callback;
import com.nd.android.pandareader_ssj.R;

final class BookmarkLoadCallback extends Callback {
    final MagazineOnlineActivity activity;
BookmarkLoadCallback(MagazineOnlineActivity activity) {
    this.activity = activity;
}
public final void onFailure() {
    super.onFailure();
}

public final void onSuccess(Object result) {
    ((ImageButton) activity.findViewById(R.id.txt_bookmark)).setImageResource(R.drawable.btn_txt_bookmark_select);
    activity.markBookmarked();
}
}
