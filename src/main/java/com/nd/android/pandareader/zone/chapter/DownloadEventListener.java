package com.nd.android.pandareader.zone.chapter;

import com.nd.android.pandareader.zone.novelzone.ChapterIndexRequest;

/**
 * 批量下载事件监听器
 * 
 */
public interface DownloadEventListener {
    /**
     * 下载进行时触发
     */
    void onDowning(int progress, String current_ResId, ChapterIndexRequest info);

    /**
     * 开始下载时触发
     */
    void onStart();

    /**
     * 重新请求时触发
     */
    void onRetry();
}
