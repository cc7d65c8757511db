package com.nd.android.pandareader.zone.ndaction;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.android.pandareader.common.ResultCallbackManager;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

import java.util.List;

/**
 * 发送短信Action
 *
 */
public class PaySmsSendNdAction extends NdAction {
    /**
     * Action名称
     */
    private static final String ACTION_NAME = "paysmssend";

    @Override
    protected final int execute(WebView webView, NdActionLink action, ActionHandler handler) {
        super.execute(webView, action, handler);

        if (action != null) {
            String number = action.getParam("phone");
            String message = action.getParam("conent");

            if (!TextUtils.isEmpty(number)) {
                try {
                    ResultCallbackManager.getInstance().register("com.nd.android.pandareader.actionSmsSend", 
                            new PaySmsReloadCallback(this, action, webView));
                    Intent smsIntent = new Intent("com.nd.android.pandareader.actionSmsSend");
                    PendingIntent sentIntent = PendingIntent
                            .getBroadcast(getActivity(), 0, smsIntent, 0);
                    SmsManager smsManager = SmsManager.getDefault();

                    if (TextUtils.isEmpty(message)) {
                        smsManager.sendTextMessage(number, null, emptyIfNull(message), sentIntent, null);
                    } else {
                        List<String> parts = smsManager.divideMessage(message);
                        if (parts != null && !parts.isEmpty()) {
                            for (String part : parts) {
                                smsManager.sendTextMessage(number, null, emptyIfNull(part), sentIntent, null);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.error(e);
                    ToastUtil.showToast(R.string.nd_smsrecharge_exception);
                }
            } else {
                ToastUtil.showToast(R.string.phone_blank_hint);
            }
        }
        return 0;
    }

    @Override
    protected final int executeAction(NdActionLink action, ActionHandler handler, boolean headlessly) {
        super.executeAction(action, handler, headlessly);
        return execute(null, action, null);
    }

    @Override
    public final String getActionName() {
        return ACTION_NAME;
    }

    /**
     * 空字符串替换NULL
     *
     * @param value
     *            被替换的字符串
     * @return 非null的字符串
     */
    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }
}
