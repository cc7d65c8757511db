package com.nd.android.pandareader.zone.ndaction;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.nd.android.pandareader.ActivityGroupHelper;
import com.nd.android.pandareader.util.NumberUtils;
import com.nd.android.pandareader.zone.style.StyleActivity;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.lang.reflect.Method;

/**
 * 阅读字节类Action
 */
public class ReadBtyeNdAction extends NdAction {
    // 监听器
    private ActionCallback listener;

    @Override
    protected final int execute(WebView webView, NdActionLink action, ActionHandler handler) {
        return executeAction(action, handler, false);
    }

    @Override
    protected final int executeAction(NdActionLink action, ActionHandler handler,
            boolean headlessly) {
        super.executeAction(action, handler, false);
        if (action != null) {
            int requestTag = NumberUtils.parseIntOrDefault(action.getParam("pull_tag"), -1);
            if (requestTag != -1) {
                if (listener != null) {
                    listener.handle(requestTag, action);
                } else {
                    try {
                        Method method = ActionCallback.class.getMethod("onByteReading", int.class, NdActionLink.class);
                        if (method != null) {
                            method.invoke(getActivity(), requestTag, action);
                        }
                    } catch (Exception e) {
                        LogUtils.error("$$  invoke default!!!");
                        Bundle bundle = new Bundle();
                        bundle.putString("code_visit_url", action.getUrl());
                        ActivityGroupHelper.startChildActivity(getActivity(), StyleActivity.class, bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public final String getActionName() {
        return "readbyte";
    }

    /**
     * 设置监听器
     * 
     * @param listener
     *            监听器
     */
    public final void setListener(ActionCallback listener) {
        this.listener = listener;
    }
}
