/*
 * Retry button of the synthesizer's weak-network dialog; restarts reading from the controller's
 * current position.
 */
package com.nd.android.pandareader.listen;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
    final SynthesizerPlayerAdapter owner;

    RetryClickListener(SynthesizerPlayerAdapter owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // No retry count change here: the adapter already counted this attempt before showing the
        // dialog.
        owner.controller.startListen(false, true);
    }
}
