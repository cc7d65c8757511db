/*
 * Play/pause button handler that picks its action from the current mode's state: states 0 and 3
 * start reading, 1 pauses, 2 resumes. Starting in listen mode 1 needs the TTS engine installed,
 * otherwise the install guide is shown and nothing starts. Every start or resume also sets the
 * play icon and reports to the controller's callback.
 */
package com.nd.android.pandareader.listen;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.nd.android.pandareader.setting.AppSettings;

final class PlayButtonClickListener implements View.OnClickListener {
    final ListenModeController controller;

    PlayButtonClickListener(ListenModeController controller) {
        this.controller = controller;
    }

    public final void onClick(View v) {
        // 播放/暂停 按钮
        AudioManager am = (AudioManager) controller.activity.getSystemService(Context.AUDIO_SERVICE);
        switch (controller.currentMode.getState()) {
        case 0:
        case 3:
            // Without an installed engine, mode 1 cannot speak, so the guide replaces the start.
            if ((AppSettings.getInstance().getListenMode() == 1)
                    && !controller.isTtsInstalled()) {
                ListenModeController.showTtsGuideDialog(controller);
                return;
            }
            controller.setPlayIcon(1);// 设置成播放图标
            // 开始朗读
            if (AppSettings.getInstance().getPageMode() == 0 && !controller.textDraw.isPageAligned()) {
                controller.textDraw.setPageStart((int) controller.textDraw.getPageStartOffset());
            }
            // Callback is told of the start only after startListen has been asked to begin.
            controller.startListen(true, false);
            controller.callback.onPlayStart();
            controller.callback.onResume();
            break;
        case 1:
            controller.pauseListen();
            break;
        case 2:
            if (am.isMusicActive()
                    && (controller.currentMode.getState() != 1)
                    && (controller.currentMode.getState() != 2)) {
                controller.callback.onEnd();
                return;
            }

            controller.setPlayIcon(1);// 设置成播放图标
            // 继续朗读
            if(controller.currentMode!=null) controller.currentMode.resume();
            controller.callback.onResume();
            break;
        }
    }
}
