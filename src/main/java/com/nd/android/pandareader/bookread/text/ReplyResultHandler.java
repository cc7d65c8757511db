/*
 * Final step of the reply flow: it clears the waiting indicator and then reports success or
 * failure.
 */
package com.nd.android.pandareader.bookread.text;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

final class ReplyResultHandler extends Handler {

    ReplyResultHandler(ReplyCommentActivity activity) {
        this.activity = activity;
    }

    final ReplyCommentActivity activity;

    @Override
    public final void handleMessage(Message msg) {

        // hideWaiting runs for every message, including unknown ones that are passed to super.
        activity.hideWaiting();

        switch (msg.what) {
        case 0:
            // 提示成功
            ToastUtil.show(R.string.reply_successed, Gravity.CENTER);
            // 回复成功后，隐藏输入法
            ReaderUtils.hideSoftKeyboard(activity.mainView);
            // RESULT_OK is set before the delayed close, so it is in place when the activity
            // finishes.
            activity.setResult(Activity.RESULT_OK);
            // 延后关闭页面.
            activity.checkHandler.sendEmptyMessageDelayed(2, 200);
            break;
        case 1:
            // 提示失败
            String message = null;
            if (msg.obj != null) {
                // obj is read as a String; a missing or empty message falls back to
                // R.string.reply_failed, and otherwise the server's own text is shown.
                message = (String) msg.obj;
            }
            if (TextUtils.isEmpty(message)) {
                ToastUtil.show(R.string.reply_failed, Gravity.CENTER);
            } else {
                ToastUtil.show(message, Gravity.CENTER);
            }
            break;
        default:
            super.handleMessage(msg);
        }
    }

}
