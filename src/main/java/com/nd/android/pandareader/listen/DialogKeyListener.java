/*
 * Back-key handler for the synthesizer's retry dialog that gives Back the same effect as its
 * Cancel button: clear the retry count, notify the callback, stop reading and leave listen mode.
 */
package com.nd.android.pandareader.listen;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListener implements DialogInterface.OnKeyListener {
    final SynthesizerPlayerAdapter owner;

    DialogKeyListener(SynthesizerPlayerAdapter owner) {
        this.owner = owner;
    }

    /**
     * The action is not checked, so the stop sequence runs on both the press and the release of
     * Back; returning false leaves the dialog's own Back handling in place.
     */
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (owner.controller.helper != null)
                owner.controller.helper.resetRetry();

            if (owner.controller.callback != null)
                owner.controller.callback.onStop();
            owner.controller.stopListen(true, true);
            owner.controller.onReadStop();
            break;

        default:
            break;
        }
        return false;
    }
}
