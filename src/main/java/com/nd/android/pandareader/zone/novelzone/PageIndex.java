/*
 * Zero-based offset of the chapter to open within a loaded catalog page.
 */
package com.nd.android.pandareader.zone.novelzone;

/**
 * 页内章节位置：目录页加载完成后要打开的章节在该页中的偏移
 */
final class PageIndex {
    final int offset;

    PageIndex(int offset) {
        this.offset = offset;
    }
}
