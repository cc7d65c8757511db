package com.nd.android.pandareader.bookread.ndb;

import com.nd.android.pandareaderlib.parser.ndb.Callback;
import com.nd.android.pandareaderlib.parser.ndb.element.Layer;

final class ChapterLoadCallback extends Callback {
    ChapterLoadCallback(MagazineActivity magazineactivity) {
        activity = magazineactivity;
    }

    @Override
    public final void onSuccess(Object obj) {
        Layer layer = (Layer)obj;
        // A null layer is ignored; otherwise chapters are set up before the layer is placed by its
        // URL.
        if (layer != null) {
            activity.setupChapters();
            activity.loadChapterInfo(layer, activity.findPositionByUrl(layer));
        }
    }

    final MagazineActivity activity;
}
