package com.nd.android.pandareader.zone.chapter;

/**
 * 任务结束事件监听器
 * 
 */
public interface TaskListener {
    /**
     * 任务结束时触发
     */
    void onDone();
}
