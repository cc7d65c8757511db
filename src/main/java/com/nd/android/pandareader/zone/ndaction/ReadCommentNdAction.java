package com.nd.android.pandareader.zone.ndaction;

import com.nd.android.pandareader.util.NumberUtils;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.lang.reflect.Method;

/**
 * 评论
 *
 */
public class ReadCommentNdAction extends NdAction {
    private ActionChecker listener;

    @Override
    protected final int executeAction(NdActionLink action, ActionHandler handler,
            boolean headlessly) {
        super.executeAction(action, handler, false);

        if (action != null) {
            int requestTag = NumberUtils
                    .parseIntOrDefault(action.getParam("pull_tag"), -1);

            if (requestTag != -1) {
                if (listener != null) {
                    listener.handle(requestTag, action);
                } else {
                    try {
                        Method method = ActionChecker.class.getMethod("onByteReading", int.class,
                                NdActionLink.class);
                        if (method != null) {
                            method.invoke(getActivity(), requestTag, action);
                        }
                    } catch (Exception e) {
                        LogUtils.error(e);
                    }
                }
            }
        }
        return 0;

    }

    @Override
    public final String getActionName() {
        return "readcomment";
    }

    /**
     * 设置监听器
     * 
     * @param listener
     *            监听器
     */
    public final void setListener(ActionChecker listener) {
        this.listener = listener;
    }

}
