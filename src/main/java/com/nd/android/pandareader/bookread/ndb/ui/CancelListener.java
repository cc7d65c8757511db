/*
 * Turns a dialog cancel, such as a back press, into callback.onSuccess(false). This is the same
 * answer the negative button gives.
 */
package com.nd.android.pandareader.bookread.ndb.ui;

import android.content.DialogInterface;

import com.nd.android.pandareaderlib.parser.ndb.Callback;

final class CancelListener implements DialogInterface.OnCancelListener {
    private final Callback callback;

    CancelListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        callback.onSuccess(false);
    }
}
