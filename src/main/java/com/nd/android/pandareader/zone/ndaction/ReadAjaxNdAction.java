package com.nd.android.pandareader.zone.ndaction;

import com.nd.android.pandareader.util.NumberUtils;

/**
 * 
 * 读字节
 * 
 */
public class ReadAjaxNdAction extends NdAction {
    /**
     * 监听器
     */
    private ActionFilter listener;

    @Override
    protected final int executeAction(NdActionLink action, ActionHandler handler, boolean headlessly) {
        super.executeAction(action, handler, false);

        if (action != null) {
            int requestTag = NumberUtils
                    .parseIntOrDefault(action.getParam("pull_tag"), -1);

            if (requestTag != -1 && listener != null) {
                listener.handle(requestTag, action);
            }
        }
        return 0;
    }

    @Override
    public final String getActionName() {
        return "readajax";
    }

    /**
     * 设置监听器
     * 
     * @param listener
     *            监听器
     */
    public final void setListener(ActionFilter listener) {
        this.listener = listener;
    }
}
