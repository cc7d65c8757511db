/*
 * Negative button of the jump dialog: it only dismisses the dialog and leaves the page as it is.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.content.DialogInterface;

/**
 * Closes the jump dialog and stays on the page.
 */
final class JumpCancelListener implements DialogInterface.OnClickListener {
    final MagazineOnlineActivity activity;

    JumpCancelListener(MagazineOnlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
