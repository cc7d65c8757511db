/*
 * Applies delayed brightness changes: message 1120 whose obj is an Activity passes arg1 to
 * SavePower.setScreenLight; any other message goes only to Handler's default handling.
 */
package com.nd.android.pandareader.setting.power;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * SavePower 的延时亮度调整：1120 消息把 arg1 的亮度用到 obj 指向的界面上
 */
final class PageBuffer extends Handler {

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1120 && msg.obj instanceof Activity) {
            SavePower.setScreenLight((Activity) msg.obj, msg.arg1);
        }
        super.handleMessage(msg);
    }
}
