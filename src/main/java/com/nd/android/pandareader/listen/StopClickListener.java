/*
 * Cancel button of the synthesizer's retry dialog; gives up on retrying and leaves listening.
 */
package com.nd.android.pandareader.listen;

import android.content.DialogInterface;

final class StopClickListener implements DialogInterface.OnClickListener {
    final SynthesizerPlayerAdapter owner;

    StopClickListener(SynthesizerPlayerAdapter owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Order matches the Back-key path: clear retries so the next error run offers them again,
        // tell the callback, stop playback, then leave listen mode.
        if (owner.controller.helper != null)
            owner.controller.helper.resetRetry();
        if (owner.controller.callback != null)
            owner.controller.callback.onStop();
        owner.controller.stopListen(true, true);
        owner.controller.onReadStop();
    }
}
