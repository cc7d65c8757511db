/*
 * Passes the tapped position of a single-choice list to the callback, both as the "index" extra
 * and as the success value. It then cancels the dialog so the dialog closes after one pick.
 */
package com.nd.android.pandareader.bookread.ndb.ui;

import android.content.DialogInterface;

import com.nd.android.pandareaderlib.parser.ndb.Callback;

final class IndexClickListener implements DialogInterface.OnClickListener {
    private final Callback callback;

    IndexClickListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        callback.addExtra("index", which);
        callback.onSuccess(which);
        dialog.cancel();
    }
}
