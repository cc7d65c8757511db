/*
 * Finishes and clears the static text viewer stored in NdbType1OnlineActivity on any message, so a
 * later message finds null and does nothing.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.os.Handler;
import android.os.Message;

final class ActivityFinishHandler extends Handler {
    final NdbType1OnlineActivity activity;
ActivityFinishHandler(NdbType1OnlineActivity activity) {
    this.activity = activity;
}
public final void handleMessage(Message msg) {
    if (NdbType1OnlineActivity.textViewer != null) {
        NdbType1OnlineActivity.textViewer.finish();
        NdbType1OnlineActivity.textViewer = null;
    }
}
}
