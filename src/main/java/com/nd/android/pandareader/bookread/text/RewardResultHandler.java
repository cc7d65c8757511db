/*
 * Reports the outcome of a reward submission. Every message hides the waiting indicator first.
 * Code 0 toasts success, sets RESULT_OK and finishes the activity 200 ms later through
 * resultHandler. Code 1 toasts either the error text carried in obj or a generic failure.
 */
package com.nd.android.pandareader.bookread.text;

import android.app.Activity;
import android.view.View;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;
import android.view.Gravity;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

final class RewardResultHandler extends Handler {
    final ReWardActivity activity;

    RewardResultHandler(ReWardActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        this.activity.hideWaiting();
        switch (msg.what) {
            case 0: {
                ToastUtil.show(R.string.reward_successed, Gravity.CENTER);
                EditText editText_coin = (EditText) this.activity.rootView.findViewById(R.id.editText_coin);
                ReaderUtils.hideSoftKeyboard(editText_coin);
                this.activity.setResult(Activity.RESULT_OK);
                // The delay lets the success toast and keyboard hide start before message 2
                // triggers finish().
                this.activity.resultHandler.sendEmptyMessageDelayed(2, 200);
                break;
            }
            case 1: {
                String error = null;
                if (msg.obj != null) {
                    // obj is read as a String; a null obj leaves error null, and the generic
                    // message is used.
                    error = (String) msg.obj;
                }
                if (TextUtils.isEmpty(error)) {
                    Toast toast = Toast.makeText(this.activity, R.string.reward_failed, Toast.LENGTH_SHORT);
                    // Gravity 17 is Gravity.CENTER.
                    toast.setGravity(17, 0, 0);
                    toast.show();
                    break;
                }
                Toast toast = Toast.makeText(this.activity, error, Toast.LENGTH_SHORT);
                toast.setGravity(17, 0, 0);
                toast.show();
                break;
            }
            default: {
                super.handleMessage(msg);
            }
        }
    }
}
