/*
 * Maps the network dialog's buttons to yes or no. Negative answers false, positive stores the
 * choice through InitPrefs and answers true, and neutral answers true without storing anything.
 */
package com.nd.android.pandareader.bookread.ndb.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.nd.android.pandareaderlib.parser.ndb.Callback;
import com.nd.android.pandareaderlib.util.InitPrefs;

final class NetworkClickListener implements DialogInterface.OnClickListener {
    private final Callback callback;

    private final Context  context;

    NetworkClickListener(Callback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        if (id == DialogInterface.BUTTON_NEGATIVE) {
            callback.onSuccess(false);
        } else {
            if (id == DialogInterface.BUTTON_POSITIVE) {
                InitPrefs.setNetworkEnableState(context);
            }
            callback.onSuccess(true);
        }
    }
}
