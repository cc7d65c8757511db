package com.nd.android.pandareader.zone.novelzone;

/**
 * 目录页的章节缓存（NovelZone 持有，按页存放）
 */
final class PageBuffer {
}
