package com.nd.android.pandareader.zone.chapter;

/**
 * 下载结束事件监听器
 * 
 */
public interface DownloadFinishListener {
    /**
     * 下载完成时触发
     */
    void onFinished();
}
