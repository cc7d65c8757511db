/*
 * Handler whose every message is treated as a successful end of speech, making the controller's
 * TTS listener carry on with the next chunk.
 */
package com.nd.android.pandareader.listen;

import android.os.Handler;
import android.os.Message;

final class PlaybackEndHandler extends Handler {
    final ListenModeController controller;

    PlaybackEndHandler(ListenModeController controller) {
        this.controller = controller;
    }

    public final void handleMessage(Message msg) {
        // Null means "no error", so onEnd takes its continue-reading path.
        controller.ttsListener.onEnd(null);
    }
}
