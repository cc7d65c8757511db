/*
 * Holds the activity given at construction and finishes it from the alert's button.
 */
package com.nd.android.pandareader.bookread.ndb.ui;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The exit button of an alert: closes the dialog and the screen behind it.
 */
final class ExitListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    ExitListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dismissing first keeps the dialog from being left on the window of a finishing activity.
        dialog.dismiss();
        activity.finish();
    }
}
