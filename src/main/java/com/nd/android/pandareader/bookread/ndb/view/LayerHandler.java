/*
 * Built without a Looper argument, so it delivers on the looper of the thread that creates it.
 * Message 10000 goes to the static fade step, and anything else to the view's own handleMessage.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.os.Handler;
import android.os.Message;

/**
 * Hands the messages of a layer view back to it; 10000 steps its background fade.
 */
final class LayerHandler extends Handler {
    final BaseLayerView view;

    LayerHandler(BaseLayerView view, byte unused) {
        this.view = view;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 10000) {
            BaseLayerView.stepBackgroundFade(view);
        } else {
            view.handleMessage(msg);
        }
    }
}
