/*
 * Finishes the controller's static activeViewer on any message and nulls it;
 * ChapterControllerHandler posts this one second after starting a viewer.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.os.Handler;
import android.os.Message;

final class ChapterFinishHandler extends Handler {
    final MagazineChapterController owner;

    ChapterFinishHandler(MagazineChapterController controller) {
        owner = controller;
    }

    public void handleMessage(final Message msg) {
        if (owner.activeViewer != null) {
            owner.activeViewer.finish();
            owner.activeViewer = null;

        }
    }
}
