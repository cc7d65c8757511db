package com.nd.android.pandareader.zone.novelzone;

/**
 * 批量订阅时打开的章节目录：与 ROChapterActivity 相同，购买任务结束或放弃时随之关闭
 */
public class TROChapterActivity extends ROChapterActivity {
}
