package com.nd.android.pandareader.bookread.ndb;

import com.nd.android.pandareaderlib.parser.ndb.Callback;
import com.nd.android.pandareaderlib.parser.ndb.element.Layer;

final class ChapterLoadCallback extends Callback {
    ChapterLoadCallback(MagazineActivity magazineActivity) {
        activity = magazineActivity;
    }

    @Override
    public final void onSuccess(Object obj) {
        Layer layer = (Layer)obj;
        // A null layer is ignored; otherwise the tapped layer opens over the page.
        if (layer != null) {
            activity.navigateTo(layer, activity.getEntryAnimation(layer));
        }
    }

    final MagazineActivity activity;
}
