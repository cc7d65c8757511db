/*
 * Toggles the blank "black screen" while listening; entering it also makes sure reading is
 * running, and leaving it brings back the toolbar.
 */
package com.nd.android.pandareader.listen;

import android.view.View;

final class PlayToggleClickListener implements View.OnClickListener {
    final ListenModeController controller;

    PlayToggleClickListener(ListenModeController controller) {
        this.controller = controller;
    }

    public final void onClick(View v) {
        if (!controller.blackScreen) {

            // State 1 is left alone; state 2 goes through setPausedState; any other state starts
            // reading from scratch.
            if (controller.currentMode != null &&
                    controller.currentMode.getState() != 1) {
                if (controller.currentMode.getState() != 2) {
                    controller.startListen(true, false);// 开始朗读
                } else {
                    controller.setPausedState();
                }
            }
            controller.showBlackScreen();// 显示黑屏
        } else {
            controller.hideBlackScreen();// 显示工具条
        }
    }
}
