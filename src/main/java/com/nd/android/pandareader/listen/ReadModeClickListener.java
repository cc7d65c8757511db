/*
 * Switches listening between local mode 0 and mode 1. It first stops the current mode and clears
 * the page's touch state, then flips the saved setting together with the mode icon and label,
 * logging an analytics event. A switch to mode 1 needs the TTS engine; without it the guide is
 * shown and the method returns with reading stopped and the setting unchanged. After a switch, the
 * skin is reapplied, the modes are rebuilt for the new setting and reading is restarted.
 */
package com.nd.android.pandareader.listen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.AnalyticsHelper;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader_ssj.R;

final class ReadModeClickListener implements View.OnClickListener {
    final ListenModeController controller;

    ReadModeClickListener(ListenModeController controller) {
        this.controller = controller;
    }

    public final void onClick(View v) {

        // A pending wait indicator from the old mode is removed before switching.
        if (controller.activity.isWaiting()) {
            controller.activity.hideWaiting();
        }

        controller.setPlayIcon(0);// 设置成停止图标

        // The playing state is captured before resetState() clears it, so the restart below can tell
        // whether reading was active.
        final boolean wasPlaying = (controller.currentMode.getState() == 1);

        // Resetting the state ends playback of the old mode; the page is redrawn so no leftover
        // highlight remains.
        if (controller.currentMode != null) {
            controller.currentMode.resetState();
            if (controller.textDraw != null) {
                controller.textDraw.resetTouchState();
                controller.textDraw.invalidate();
            }
        }

        // 获取原来朗读状态
        if (AppSettings.getInstance().getListenMode() == 1) {// 转为本地
            ((ImageView) controller.activity.findViewById(R.id.ImageView001))
                    .setBackgroundResource(R.drawable.read_local);
            ((TextView) controller.activity.findViewById(R.id.read_mode_txt))
                    .setText(R.string.read_local_label);
            AppSettings.getInstance().saveListenMode(0);

            AnalyticsHelper.logEvent(controller.activity, AnalyticsHelper.eventCode20018,
                    AnalyticsHelper.textReadOnline);
        } else {
            // Mode 1 is only chosen when the engine is present.
            if (controller.isTtsInstalled()) {
                ((ImageView) controller.activity.findViewById(R.id.ImageView001))
                        .setBackgroundResource(R.drawable.read_online);
                ((TextView) controller.activity.findViewById(R.id.read_mode_txt))
                        .setText(R.string.read_online_label);
                AppSettings
                        .getInstance()
                        .saveListenMode(1);

                AnalyticsHelper.logEvent(controller.activity, AnalyticsHelper.eventCode20017,
                        AnalyticsHelper.textReadLocal);
            } else {
                // Returning here skips initModes and startListen, so nothing plays until the user
                // acts again.
                ListenModeController.showTtsGuideDialog(controller);
                return;
            }
        }

        // The background was just replaced, so the skin is applied to the icon again.
        SkinManager.getInstance().applySkin(controller.activity.findViewById(R.id.ImageView001), false);
        // initModes must run before startListen so the restart uses the mode for the new setting.
        controller.initModes();
        controller.startListen(!wasPlaying, false);
    }
}
