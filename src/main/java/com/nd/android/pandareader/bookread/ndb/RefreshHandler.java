/*
 * Any message, whatever its what code, makes the activity's contentList redraw its visible rows
 * through invalidateViews. The list's data is not touched.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.os.Handler;
import android.os.Message;

/**
 * Redraws the chapter list once its rows are in place.
 */
final class RefreshHandler extends Handler {
    final NdbType1Activity activity;

    RefreshHandler(NdbType1Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        activity.contentList.invalidateViews();
    }
}
