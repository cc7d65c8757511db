package com.nd.android.pandareader.common.view;

import android.graphics.PointF;

/**
 * A single-method callback for changes in an image's displayed size and zoom.
 */
public interface OnZoomListener
{
    /**
     * 缩放图片大小发生改变监听器
     * 
     * @param imageWidth
     *            图片宽度
     * @param imageHeight
     *            图片高度
     * @param zoom
     *            缩放比例
     * @param rectCenter
     *            返回各个缩放图片的偏移量
     */
    void onZoomChanged(int imageWidth, int imageHeight, float zoom, PointF rectCenter);
}
