package com.nd.android.pandareader.zone.novelzone;

import android.os.Handler;

/**
 * 目录请求结果的界面处理器：消息 0，arg1 为页号，arg2 为 1 时加载完成后跳到下一章，obj 为
 * {Chapter[] 章节, PageIndex 要打开的位置}
 */
abstract class ChapterUiHandler extends Handler {
}
