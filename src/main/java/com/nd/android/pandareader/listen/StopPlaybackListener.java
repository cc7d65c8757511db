/*
 * Dialog button that fully stops reading: stops listening, notifies the callback, closes the
 * dialog, stops the current mode and finally signals a pause to the callback.
 */
package com.nd.android.pandareader.listen;

import android.content.DialogInterface;

final class StopPlaybackListener implements DialogInterface.OnClickListener {
    final ListenModeController controller;

    StopPlaybackListener(ListenModeController controller) {
        this.controller = controller;
    }

    public final void onClick(DialogInterface dialog, int which) {
        controller.stopListen(true, true);
        controller.callback.onStop();// 通知停止朗读
        dialog.dismiss();
        controller.currentMode.stop();
        controller.callback.onPause();// 提示停止朗读
    }
}
