package com.nd.android.pandareader.zone.chapter;

import com.nd.android.pandareader.common.ResultMessage;

/**
 * 章节购买下载任务监听器
 */
public interface ChapterListener {
    /** 任务开始 */
    void onStart();

    /** 任务准备完成：是否已全部完成，以及任务的临时路径 */
    void onPrepared(ChapterAdvancer task, boolean finished, String tempPath);

    /** 某章节的下载进度有变化 */
    void onProgress(int index, String key);

    /** 任务的整体进度（百分比） */
    void onProgress(int progress);

    /** 总进度（百分比） */
    void onPercent(int percent);

    /** 一个章节下载完成：章节名与章节的键 */
    void onChapterDownloaded(String chapterName, String key);

    /** 任务结束：0 全部下载完，1 网络断开 */
    void onStateChanged(int state);

    /** 请求失败 */
    void onFailed(ResultMessage message);

    /** 任务停止 */
    void onStopped();
}
