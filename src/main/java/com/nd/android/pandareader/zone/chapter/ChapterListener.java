package com.nd.android.pandareader.zone.chapter;

/**
 * 章节购买下载任务监听器
 */
public interface ChapterListener {
    /** 任务开始 */
    void onStart();

    /** 某章节的下载进度有变化 */
    void onProgress(int index, String key);

    /** 总进度（百分比） */
    void onPercent(int percent);

    /** 任务状态变化：0 下载中，1 完成 */
    void onStateChanged(int state);

    /** 任务停止 */
    void onStopped();
}
