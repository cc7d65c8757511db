/*
 * Handler for message 4300: it acts only while isBusy is still true, so a request whose result
 * already cleared the flag produces no toast. Otherwise it clears the flag, hides the waiting view
 * and shows the network-failure message.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;

/**
 * 消息 4300：目录请求仍未结束时放弃等待并提示网络错误
 */
final class TimeoutHandler extends Handler {
    final ROChapterActivity activity;

    TimeoutHandler(ROChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 4300) {
            if (activity.isBusy) {
                activity.isBusy = false;
                activity.hideWaiting();
                ToastUtil.show(R.string.common_message_netConnectFail);
            }
        } else {
            super.handleMessage(msg);
        }
    }
}
