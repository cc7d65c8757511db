/*
 * Dispatches messages by their what code on the handler's thread. Codes not listed, such as 0, 4
 * or 5, are ignored.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.bookread.ndb.ui.DialogHelper;

/**
 * Tasks of the magazine screen: 1 the document is open, 2 measure the screen and load, 3 turn
 * the page (obj the direction), 6 show an error and leave, 7 open the jump panel.
 */
final class MagazineHandler extends Handler {
    final MagazineActivity activity;

    MagazineHandler(MagazineActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            MagazineActivity.onPageLoaded(activity);
            break;
        case 2:
            MagazineActivity.measureScreen(activity);
            break;
        case 3:
            // obj must be an Integer; any other object throws ClassCastException here.
            activity.navigatePage(((Integer) msg.obj).intValue());
            break;
        case 6:
            activity.hideWaiting();
            // obj must hold the alert text as a String.
            DialogHelper.showAlert(activity, (String) msg.obj);
            break;
        case 7:
            activity.handleResultCode(8);
            break;
        }
    }
}
