/*
 * Runnable posted to the UI thread that puts a loaded cover bitmap into its image view, and skips
 * the update when the view is null or BitmapUtils judges the bitmap invalid.
 */
package com.nd.android.pandareader.bookread.text;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nd.android.pandareader.common.BitmapUtils;

/**
 * 更新封面，回调到UI主线程中执行
 */
final class CoverApplyTask implements Runnable {
	
	final CoverLoadTask loadTask;
    private final ImageView imageView;
    private final Bitmap     bitmap;

    CoverApplyTask(CoverLoadTask loadTask, ImageView imageView, Bitmap bitmap) {
        this.loadTask = loadTask;
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    public void run() {
    	if (imageView != null && !BitmapUtils.isBitmapInvalid(bitmap)) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
