/*
 * Confirm button of the jump dialog: it closes the dialog, then sends the activity to the page
 * picked on the seek bar.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.content.DialogInterface;
import android.widget.SeekBar;

/**
 * Goes to the page chosen on the jump dialog's seek bar.
 */
final class JumpConfirmListener implements DialogInterface.OnClickListener {
    final MagazineOnlineActivity activity;
    private final SeekBar progressBar;

    JumpConfirmListener(MagazineOnlineActivity activity, SeekBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The seek bar's progress is passed unchanged as the page number.
        activity.goToPage(progressBar.getProgress());
    }
}
