package com.nd.android.pandareader.zone.chapter;

/**
 * 完成回调接口
 * 
 */
public interface CompletionCallback {
    /**
     * 充值对话框取消后触发
     */
    void onRecharged();
}
